/*
 * Feeds a company suggestion dropdown. Each row shows a company title and a round icon, and typing
 * narrows the rows to companies whose title contains the typed text, ignoring case. Filtering
 * always searches tempItems, a copy taken at construction. publishResults rewrites the adapter's
 * own list, which is the same items list that getView reads, so rows show the latest match set.
 * After each filter pass the OnNoSearchFound listener, if set, is told whether anything matched,
 * with the tag "COMPANY".
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnNoSearchFound;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends ArrayAdapter<VisitorCompany> {

    /**
     * Optional; publishResults checks it for null before each call.
     */
    private OnNoSearchFound onNoSearchFound;
    private Context context;
    /**
     * The same list handed to ArrayAdapter, so clear() and add() in publishResults change it in
     * place and getView sees the filtered rows.
     */
    private List<VisitorCompany> items;
    /**
     * Full copy taken at construction that filtering never shrinks; an empty constraint matches
     * every title because contains("") is true.
     */
    private List<VisitorCompany> tempItems;
    private List<VisitorCompany> suggestions;
    /**
     * May be null; getView then skips the type icon and uses the bundled company drawable.
     */
    private VisitorType visitorType;

    private TrackApplication application;

    public CompanyAdapter(Context context, int resource, int textViewResourceId, List<VisitorCompany> items,
                          VisitorType visitorType, OnNoSearchFound onNoSearchFound) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.visitorType = visitorType;
        // The cast requires the app's Application class to be TrackApplication; its config
        // supplies the tint colours used in getView.
        this.application = (TrackApplication) context.getApplicationContext();
        tempItems = new ArrayList<VisitorCompany>(items);
        suggestions = new ArrayList<VisitorCompany>();
        this.onNoSearchFound = onNoSearchFound;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Inflates only when no recycled row is offered; a recycled row is reused and its views
        // are set again for the new position.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert vi != null;
            convertView = vi.inflate(R.layout.company_item, parent, false);
        }
        VisitorCompany company = items.get(position);
        if (company != null) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_company_icon);
            FontTextView tv_company = (FontTextView) convertView.findViewById(R.id.tv_company);
            ImageView iv_outline_circle = (ImageView) convertView.findViewById(R.id.iv_outline_circle);
            // The tint comes from the header config: the bg colour when isBg() is true, otherwise
            // the slider colour; Color.parseColor throws on a malformed string.
            if (application.getConfig().getUi().isBg()) {
                iv_outline_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                iv_outline_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            tv_company.setText(company.getTitle());
            // Icon order is the company's own icon, then the visitor type's icon, then the bundled
            // ic_company drawable, which also serves as the placeholder while Picasso loads.
            if (company.getIcon() != null) {
                Picasso.with(context).load(company.getIcon()).fit().centerCrop()
                        .transform(new RoundedTransformation(300, 1))
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_company)).into(icon);
            } else {
                if (visitorType != null && visitorType.getIcon() != null) {
                    Picasso.with(context).load(visitorType.getIcon()).fit().centerCrop()
                            .transform(new RoundedTransformation(300, 1))
                            .placeholder(context.getResources().getDrawable(R.drawable.ic_company)).into(icon);
                } else {
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_company));
                }
            }
        }

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Every caller gets the same filter instance.
        return nameFilter;
    }

    /*
     * Custom Filter implementation for custom suggestions we provide.
     */
    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the company title into the text field when a suggestion is picked.
            return ((VisitorCompany) (resultValue)).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread under the Filter contract; a null constraint returns empty
            // results, which publishResults reports as no match.
            if (constraint != null) {
                // Each call builds its own suggestions list and hands it out as
                // results.values.
                List<VisitorCompany> suggestions = new ArrayList<VisitorCompany>();
                for (VisitorCompany people : tempItems) {
                    // Case-insensitive substring test: typing "ac" keeps "Acme" and "Pacific" but
                    // drops "Zenith".
                    if (people.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<VisitorCompany> filterList = (ArrayList<VisitorCompany>) results.values;
            // On zero matches the rows already shown stay as they were and only the listener is
            // told true.
            if (results.count > 0) {
                clear();
                for (VisitorCompany people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }
                if (onNoSearchFound != null) {
                    onNoSearchFound.noSearchFound(false, "COMPANY");
                }
            } else {
                if (onNoSearchFound != null) {
                    onNoSearchFound.noSearchFound(true, "COMPANY");
                }
            }
        }
    };
}
