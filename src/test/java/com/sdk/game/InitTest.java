package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sdk.game.sdk.open.response.LoginResponse;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void firstRunLogsInAsGuest() throws Exception {
        Object[] login = loginAsGuest();
        assertEquals(false, login[1]);
        assertTrue(((LoginResponse) login[3]).getToken().length() > 0);
        assertTrue(sdk.isLogined());
    }
}
