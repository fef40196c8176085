/*
 * Feeds a ListView from a flat list of AccountListModel entries, each marked by getItemType() as a
 * section row or a role row. The item type's ordinal also serves as the view type, so ListView
 * hands getView only recycled views inflated from the matching layout. Only section rows are
 * enabled, so role rows cannot be clicked.
 */
package com.sdk.game.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.game.sdk.model.AccountListModel;
import com.sdk.game.util.DynamicResource;

import java.util.List;
import java.util.Locale;

/**
 * The history list: a section row per account (its type and account) followed by a row per role
 * (server, role and level).
 */
public class AccountListAdapter extends BaseAdapter {
    /**
     * The label of each constant comes from its lower-cased name, so a new constant needs a
     * matching xmsdk_type_ string resource.
     */
    public enum ACCOUNT_TYPE {Guest, Account, Facebook, Apple, Google, Naver}

    public enum ITEM_TYPE {ITEM_TYPE_SECTION, ITEM_TYPE_ITEM}

    private final Context mContext;
    private final List<AccountListModel> mItems;

    public AccountListAdapter(Context context, List<AccountListModel> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AccountListModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, one per ITEM_TYPE constant. getItemViewType returns 0 or 1,
        // which is inside the range ListView requires.
        return ITEM_TYPE.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getItemType() == ITEM_TYPE.ITEM_TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountListModel item = getItem(position);
        boolean section = item.getItemType() == ITEM_TYPE.ITEM_TYPE_SECTION;
        View view = convertView;
        // ListView reuses a view only for a row of the same view type, so the layout chosen here
        // always has the ids used below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(DynamicResource.layout(mContext,
                    section ? "xmsdk_item_account_section" : "xmsdk_item_account_role"), parent, false);
        }
        if (section) {
            // A missing type shows as Guest. Example: Facebook gives xmsdk_type_facebook.
            // Locale.ROOT keeps the lower-casing the same in every device language.
            ACCOUNT_TYPE type = item.getAccountType() == null ? ACCOUNT_TYPE.Guest : item.getAccountType();
            text(view, "tvType").setText(DynamicResource.getString(mContext,
                    "xmsdk_type_" + type.name().toLowerCase(Locale.ROOT)));
            text(view, "tvAccount").setText(item.getAccount());
            view.findViewById(DynamicResource.id(mContext, "vLine"))
                    .setVisibility(item.isShowLine() ? View.VISIBLE : View.GONE);
        } else {
            AccountListModel.AccountListSubModel role = item.getRole();
            text(view, "tvServer").setText(role.getServer_name());
            text(view, "tvRole").setText(role.getRole_name());
            // The level is formatted into the localized xmsdk_role_level pattern.
            text(view, "tvLevel").setText(String.format(
                    DynamicResource.getString(mContext, "xmsdk_role_level"), role.getLevel()));
        }
        return view;
    }

    private TextView text(View view, String id) {
        return view.findViewById(DynamicResource.id(mContext, id));
    }
}
