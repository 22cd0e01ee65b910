/*
 * Supplies the rows of the payment-channel list in PayDialog, one per PayItemInfo. Each row uses
 * the item's own id as its row id so a click can name the payment. Rows are inflated once and
 * reused through a ViewHolder that caches the icon and name views.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.core.util.FontUtil;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

public class PayItemAdapter extends BaseAdapter {

    private List<PayItemInfo> mData;
    private Activity ctx;

    public PayItemAdapter(List<PayItemInfo> data, Activity ctx) {
        mData = data;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // PayDialog passes this id straight to PaymentManager.doPay as the payment id.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayItemInfo info = mData.get(position);
        ViewHolder holder;
        View layout;
        if (convertView == null) {
            holder = new ViewHolder();
            int id;
            // Item id 3 gets its own layout, zk_pay_item1, and below it shows only its icon, with
            // no name or font set.
            if (info.getId() != 3) {
                id = ResUtils.getResourseId(ctx, "layout", "zk_pay_item");// 将布局文件新建产生一个view对象
                layout = LayoutInflater.from(ctx).inflate(id, parent, false);
            } else {
                id = ResUtils.getResourseId(ctx, "layout", "zk_pay_item1");// 将布局文件新建产生一个view对象
                layout = LayoutInflater.from(ctx).inflate(id, parent, false);
            }
            holder.img = (ImageView) findView(layout, "pay_item_icon");
            holder.view = (TextView) findView(layout, "pay_item_name");
            layout.setTag(holder);// 设置tag
        } else {
            layout = convertView;
            // A recycled row keeps the holder stored in its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();// 取出tag
        }

        holder.img.setBackgroundResource(info.getIconID());
        if (info.getId() != 3) {
            Typeface font = FontUtil.getTypeface(info.getFontName(), ctx);
            holder.view.setTypeface(font);// 设置字体
            holder.view.setText(info.getName());
        }
        return layout;
    }

    static class ViewHolder {
        ImageView img;
        TextView view;
    }

    /**
     * Looks up the view id by resource name at runtime, through ResUtils with the activity
     * context.
     */
    private View findView(View view, String str) {
        int id = ResUtils.getResourseId(ctx, "id", str);
        return view.findViewById(id);
    }

}
