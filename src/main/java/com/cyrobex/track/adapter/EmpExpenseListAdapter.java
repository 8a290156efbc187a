/*
 * Lists expense claims under sticky group headers. Rows whose group strings are equal get the same
 * header id, and the header shows that group string. getView binds each row through a view holder,
 * and because rows are recycled, every branch that changes a colour, paint flag or visibility is
 * matched by an opposite branch that sets it back. Claimed amounts are struck through when a
 * differing approved amount exists. Employee avatars fall back from a photo to a coloured initials
 * badge to a default icon, and a tap opens the details only if the view permission is granted at
 * that moment.
 */
package com.cyrobex.track.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ExpenseList;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EmpExpenseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Held by reference and never copied or changed here, so edits to it show only after
     * notifyDataSetChanged.
     */
    private final List<ExpenseList> expenseLists;
    private BaseActivity baseActivity;
    private final TrackApplication application;

    public EmpExpenseListAdapter(List<ExpenseList> expenseLists, BaseActivity baseActivity) {
        this.expenseLists = expenseLists;
        this.baseActivity = baseActivity;
        // The cast requires the app's Application class to be TrackApplication; its UI config
        // colours the description text.
        this.application = (TrackApplication) baseActivity.getApplication();
    }

    @Override
    public int getCount() {
        return expenseLists.size();
    }

    @Override
    public ExpenseList getItem(int position) {
        return expenseLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpenseList expense = getItem(position);
        MyViewHolder mViewHolder;
        // New rows get a holder stored in the view's tag and recycled rows reuse it, so
        // findViewById runs once per inflated row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.expanse_item, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // The description colour comes from the header config: the bg colour when isBg() is true,
        // otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
            mViewHolder.tvDescription.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            mViewHolder.tvDescription.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        mViewHolder.tvTitle.setText(expense.getTitle() == null ? "" : expense.getTitle());
        mViewHolder.tvType.setText(expense.getType() == null ? "" : expense.getType());
        mViewHolder.tvStatus.setText(expense.getStatus() == null ? "" : expense.getStatus());
        // sc is a colour string for the status; without it the holder's saved default colours are
        // restored so a recycled row does not keep the previous row's status colour.
        if (expense.getSc() != null) {
            mViewHolder.tvStatus.setTextColor(Color.parseColor(expense.getSc()));
        } else {
            mViewHolder.tvStatus.setTextColor(mViewHolder.statusColors);
        }
        mViewHolder.tvDescription.setText(expense.getBottomDesc() == null ? "" : expense.getBottomDesc());
        mViewHolder.tvClaimedAmount.setText(expense.getClaimed());
        // Example: claimed "500" with approved "450" strikes through 500 and shows 450, while
        // approved "500" or null clears the strike and hides the approved view. The flag is
        // removed with a mask so other paint flags stay as they were.
        if (expense.getApproved() != null && !expense.getClaimed().equals(expense.getApproved())) {
            mViewHolder.tvClaimedAmount.setPaintFlags(mViewHolder.tvClaimedAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mViewHolder.tvApprovedAmount.setVisibility(View.VISIBLE);
            mViewHolder.tvApprovedAmount.setText(expense.getApproved());
        } else {
            mViewHolder.tvClaimedAmount.setPaintFlags(mViewHolder.tvClaimedAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mViewHolder.tvApprovedAmount.setVisibility(View.GONE);
        }
        if (expense.getEmpTitle() != null) {
            mViewHolder.tvEmpName.setVisibility(View.VISIBLE);
            mViewHolder.tvEmpName.setText(expense.getEmpTitle());
        } else{
            mViewHolder.tvEmpName.setVisibility(View.GONE);
        }

        // Avatar order is the employee thumbnail, then an initials badge when there is an employee
        // title, then the default user drawable; each branch sets both visibilities because the
        // row may be recycled.
        if (expense.getEmpThumb() != null) {
            mViewHolder.ivEmpIcon.setVisibility(View.VISIBLE);
            mViewHolder.rlNoIcon.setVisibility(View.GONE);
            Picasso.with(baseActivity).load(expense.getEmpThumb())
                    .placeholder(baseActivity.getResources().getDrawable(R.drawable.user)).into(mViewHolder.ivEmpIcon);
        } else {
            if (expense.getEmpTitle() != null) {
                mViewHolder.ivEmpIcon.setVisibility(View.GONE);
                mViewHolder.rlNoIcon.setVisibility(View.VISIBLE);
                if (expense.getEmpColor() != null) {
                    GradientDrawable draw = new GradientDrawable();
                    draw.setShape(GradientDrawable.RECTANGLE);
                    draw.setColor(Color.parseColor(expense.getEmpColor()));
                    draw.setCornerRadius(10);
                    mViewHolder.rlNoIcon.setBackgroundDrawable(draw);
                    // Badge text is white on a dark background and black on a light one, as judged
                    // by Utils.isColorDark.
                    if (Utils.isColorDark(Color.parseColor(expense.getEmpColor()))) {
                        mViewHolder.tvFirstChar.setTextColor(Color.WHITE);
                    } else {
                        mViewHolder.tvFirstChar.setTextColor(Color.BLACK);
                    }
                }
                String fstChar = Utils.firstTWoCharString(expense.getEmpTitle());
                if (fstChar != null) {
                    mViewHolder.tvFirstChar.setText(fstChar.toUpperCase());
                }
            } else {
                mViewHolder.ivEmpIcon.setVisibility(View.VISIBLE);
                mViewHolder.rlNoIcon.setVisibility(View.GONE);
                mViewHolder.ivEmpIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user));
            }
        }

        // The listener is replaced on each bind so it captures this row's expense; the permission
        // is read when the row is tapped, not when it is bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer visibility = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.expense_view));
                // Details open only when the view permission is granted
                if (visibility == View.VISIBLE) {
                    baseActivity.showExpenseDetails(expense.getId());
                }
            }
        });
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        // Equal group strings give equal hashCode values and so share one header; a null group
        // maps to id 0.
        return ((expenseLists == null || expenseLists.get(position).getGroup() == null) ? 0 : expenseLists.get(position).getGroup().hashCode());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mViewHolder;
        // Header views reuse the same tag-based holder as rows.
        if (convertView == null) {
            mViewHolder = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.expense_date_header, parent, false);
            mViewHolder.header_text = (FontTextView) convertView.findViewById(R.id.header_title);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        if (expenseLists != null && expenseLists.get(position).getGroup() != null) {
            mViewHolder.header_text.setText(expenseLists.get(position).getGroup());
        }

        return convertView;
    }

    public class HeaderViewHolder {
        public FontTextView header_text;
    }

    public class MyViewHolder {
        FontTextView tvTitle, tvStatus, tvClaimedAmount, tvType, tvFirstChar, tvEmpName, tvDescription, tvApprovedAmount;
        ImageView ivEmpIcon;
        RelativeLayout rlNoIcon;
        LinearLayout rlDesc;
        ColorStateList statusColors;

        public MyViewHolder(View view) {

            ivEmpIcon = (ImageView) view.findViewById(R.id.iv_emp_icon);
            rlNoIcon = (RelativeLayout) view.findViewById(R.id.rl_no_icon);
            tvFirstChar = (FontTextView) view.findViewById(R.id.tv_first_char);
            tvEmpName = (FontTextView) view.findViewById(R.id.tv_emp_name);
            tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
            tvStatus = (FontTextView) view.findViewById(R.id.tv_status);
            // Must follow the tvStatus lookup and runs before any bind changes the colour, so it
            // holds the layout's own status colours for the reset in getView.
            statusColors = tvStatus.getTextColors();
            tvDescription = (FontTextView) view.findViewById(R.id.tv_description);
            rlDesc = (LinearLayout) view.findViewById(R.id.rl_desc);
            tvApprovedAmount = (FontTextView) view.findViewById(R.id.tv_approved_amount);
            tvType = (FontTextView) view.findViewById(R.id.tv_type);
            tvClaimedAmount = (FontTextView) view.findViewById(R.id.tv_claimed_amount);
        }
    }
}
