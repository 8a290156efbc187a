/*
 * Shows a list of form fields in a RecyclerView. Each row gets a title, an icon picked by field
 * type, colours taken from the app's UI config, and buttons that report to the StartDragListener.
 * A row with sub-fields hosts a nested instance of this same adapter flagged as a sub-list, so
 * nesting can recurse to any depth. Drag reordering flows through onItemMove, which reorders the
 * list, reports the new order through updateFieldOrder and then notifies the view. The edit state
 * in empGetFormResponse decides whether delete or update buttons show, and editable() and
 * updateList() replace that state and rebind every row.
 */
package com.cyrobex.track.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.ItemTouchHelperAdapter;
import com.cyrobex.track.api.listeners.StartDragListener;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.Collections;
import java.util.List;

/**
 * The overridden onItemMove, onItemDismiss, onItemSelected and onItemClear are the
 * ItemTouchHelperAdapter callbacks that drive drag reordering and row highlighting.
 */
public class FormFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

	private Context 					mContext;
	/**
	 * When this is null, rows show the delete button and hide the update button, the same as when
	 * it is in edit mode.
	 */
	private EmpGetFormResponse			empGetFormResponse;
    /**
     * Holds the caller's list reference itself, so the swaps in onItemMove and the removal in
     * onItemDismiss change that same list.
     */
    private List<AddFormField> 			addFormFields;
    private final StartDragListener 	mStartDragListener;
    private final LayoutInflater 		mInflater;
    /**
     * Passed unchanged to the listener callbacks and to every nested adapter.
     */
    private String 						type;
    private TrackApplication 			application;
    /**
     * True only for nested adapters created in onBindViewHolder; it keeps their drag handles
     * invisible.
     */
    private boolean 				subList;

	public FormFieldAdapter(Context mContext, List<AddFormField> addFormFields, String type, EmpGetFormResponse empGetFormResponse, StartDragListener startDragListener, boolean islist) {
        this.addFormFields = addFormFields;
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.empGetFormResponse = empGetFormResponse;
        this.type = type;
        this.mStartDragListener = startDragListener;
        // The cast needs the application context to be a TrackApplication, or it throws
        // ClassCastException here.
        this.application = (TrackApplication) this.mContext.getApplicationContext();
        this.subList = islist;
    }

	@Override
	 @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// getItemViewType always returns TYPE_ITEM, so the default branch is reached only if that
		// method changes.
		switch (viewType) {
			case TYPE_ITEM:
				View entryView = mInflater.inflate(R.layout.add_field_type_view, parent, false);
				viewHolder = new VHItem(entryView);
				break;

			default:
				throw new RuntimeException("there is no type that matches the type "
						+ viewType + " + make sure your using types correctly");
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

		if (holder instanceof VHItem) {
			final VHItem item = (VHItem) holder;
			final AddFormField formField = addFormFields.get(position);
		
			if (formField != null) {
				
				if (formField.getTitle() != null) {
					item.title.setText(formField.getTitle());
					
					// The sub-form value is appended in brackets, so title "Address" with sub-form
					// value "Home" shows "Address (Home)".
					if (formField.getSubForm() != null && formField.getSubForm().getValue() != null) {
						item.title.setText(formField.getTitle() + " (" + formField.getSubForm().getValue() + ")");
					}
				}
				
				// A type string that imageSelection does not match leaves the icon's background as
				// it was.
				if (formField.getFieldType() != null && formField.getFieldType().getType() != null) {
					imageSelection (formField.getFieldType().getType(), item.fieldTypeIcon);
				}
				
				// Uses the header background colour when isBg is set, otherwise the slider colour;
				// Color.parseColor throws IllegalArgumentException if the string cannot be parsed.
				String mobile_color = null;
				if(application.getConfig().getUi().isBg()){
					mobile_color = application.getConfig().getUi().getColors().getHeader().
							getBg();
				}else{
					mobile_color = application.getConfig().getUi().
							getColors().getHeader().getSlider();
				}
				
				item.addFieldLayout.setBackground(Utils.getSelectorDrawable(mobile_color));
				item.dragHandle.setColorFilter(Color.parseColor(mobile_color));
				item.deleteLayout.setBackground(Utils.getSelectorDrawable(mobile_color));
				item.deleteRefIcon.setColorFilter(Color.parseColor(mobile_color));
				item.updateLayout.setBackground(Utils.getSelectorDrawable(mobile_color));
				item.updateIcon.setColorFilter(Color.parseColor(mobile_color));
				
				// The position is read when the click happens, not captured at bind time, because
				// drag moves change it afterwards.
				item.detailLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// The position passed is the row's current adapter position.
						mStartDragListener.clickDetail(formField, item.getAdapterPosition(), type);
					}
				});
				
				// Null response or edit mode shows delete and hides update. Otherwise delete is
				// hidden and update shows only for a "list" field whose isListUpdate is true.
				if (empGetFormResponse != null) {
					
					if (empGetFormResponse.isEdit()) {
						
						item.deleteLayout.setVisibility(View.VISIBLE);
						item.updateLayout.setVisibility(View.GONE);
					} else {
						
						if (formField.getFieldType() != null && "list".equalsIgnoreCase(formField.getFieldType().getType()) && formField.isListUpdate()) {
							
							item.updateLayout.setVisibility(View.VISIBLE);
						} else {
							
							item.updateLayout.setVisibility(View.GONE);
						}
						item.deleteLayout.setVisibility(View.GONE);
					}
				} else {
					
					item.deleteLayout.setVisibility(View.VISIBLE);
					item.updateLayout.setVisibility(View.GONE);
				}
				
				item.deleteLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						mStartDragListener.delete(formField, type);
					}
				});
				
				item.updateLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						mStartDragListener.updateListField(formField);
					}
				});
				
				// Clears child views left over from a recycled row before deciding whether this
				// row needs a nested list.
				item.childList.removeAllViews();
				if(formField.getSubFields() != null && !formField.getSubFields().isEmpty()){
					item.childList.setHasFixedSize(true);
				    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
					item.childList.setLayoutManager(layoutManager);
							
					// The nested adapter shares the listener, type and response, so taps on
					// sub-fields reach the same callbacks; passing true marks it as a sub-list.
					FormFieldAdapter formFieldAdapter = new FormFieldAdapter(mContext, formField.getSubFields(), type, empGetFormResponse, mStartDragListener, true);
					item.childList.setAdapter(formFieldAdapter);
					item.dragHandle.setVisibility(View.INVISIBLE);
				} else {
					item.childList.setAdapter(null);
				}
				
				// A top-level list with more than one row shows handles. A nested list keeps the
				// space but hides them. A single top-level row, for example a list of size 1,
				// removes the handle entirely.
				if(addFormFields.size() > 1 && !subList){
	                item.dragHandle.setVisibility(View.VISIBLE);
	            }
				else if(subList){
	                item.dragHandle.setVisibility(View.INVISIBLE);
					 
				}
	            else{
					item.dragHandle.setVisibility(View.GONE);
				}
						
				item.dragHandle.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						
						// Asks the listener to start a drag on both press and release; returning
						// false leaves the event free for other touch handling.
						if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP) {
							
							mStartDragListener.requestDrag(item,type);
						}
						return false;
					}
				});						
		    }
		}

	}

	@Override
	public int getItemCount() {
		
		return addFormFields.size();
	}
	
	@Override
    public void onItemDismiss(int position) {
		
        // The position is not checked, so an index outside the list throws
        // IndexOutOfBoundsException before any notification.
        addFormFields.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions must be inside the list, otherwise nothing moves and the listener is not
        // called.
        if(fromPosition < addFormFields.size() && toPosition < addFormFields.size()) {
            // Adjacent swaps shift the rows in between by one. Moving 0 to 2 on [A,B,C] swaps
            // (0,1) to give [B,A,C], then (1,2) to give [B,C,A], which is the same as removing A
            // and inserting it at 2.
            if (fromPosition < toPosition) {

                for (int i = fromPosition; i < toPosition; i++) {

                    Collections.swap(addFormFields, i, i + 1);
                }
            } else {

                for (int i = fromPosition; i > toPosition; i--) {

                    Collections.swap(addFormFields, i, i - 1);
                }
            }
            // The listener receives the whole reordered list before the view is told about the
            // move.
            mStartDragListener.updateFieldOrder(this.addFormFields, type);
            notifyItemMoved(fromPosition, toPosition);
        }
    }
    
    /**
     * Replaces the list reference and rebinds all rows; later reorders act on this new list.
     */
    public void updateList(List<AddFormField> addFormFields) {

		this.addFormFields = addFormFields;
		notifyDataSetChanged();
	}

	/**
	 * The new response takes effect on the next bind, which switches the delete and update buttons
	 * for every row.
	 */
	public void editable(EmpGetFormResponse empGetFormResponse) {
		
		this.empGetFormResponse  = empGetFormResponse;
		notifyDataSetChanged();
	}
	
	private static final int TYPE_ITEM = 0;

	@Override
	public int getItemViewType(int position) {
	    return TYPE_ITEM;
	}

	/**
	 * Looks up each row's views once when the row is inflated, so binding does not repeat
	 * findViewById.
	 */
	public class VHItem extends RecyclerView.ViewHolder {
		FontTextView 		title;
		ImageView			fieldTypeIcon,deleteRefIcon,dragHandle,updateIcon;
		RelativeLayout 		deleteLayout,addFieldLayout,detailLayout,updateLayout;
		RecyclerView 		childList;

		VHItem(View v) {
			super(v);
			title			   = (FontTextView) v.findViewById(R.id.tv_left);
			fieldTypeIcon 	   = (ImageView) v.findViewById(R.id.tv_right);
			deleteRefIcon 	   = (ImageView) v.findViewById(R.id.iv_reff_delete);
			deleteLayout	   =  (RelativeLayout) v.findViewById(R.id.rl_delete_form);
			addFieldLayout 	   = (RelativeLayout) v.findViewById(R.id.rl_add_form_field);
			detailLayout	   = (RelativeLayout) v.findViewById(R.id.rl_open_detail);
			dragHandle 		   = (ImageView) v.findViewById(R.id.iv_drag_drop);
			childList  		   = (RecyclerView) v.findViewById(R.id.lv_child_view);
			updateLayout 	   = (RelativeLayout) v.findViewById(R.id.rl_update_form);
			updateIcon		   = (ImageView) v.findViewById(R.id.iv_update);
		}
	}

	/**
	 * Highlights the dragged row with a solid colour and tints the handle with the other header
	 * colour, the reverse of the pair used when binding.
	 */
	@Override
	public void onItemSelected(VHItem myViewHolder) {
		if(application.getConfig().getUi().isBg()){
			myViewHolder.addFieldLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().
					getBg()));
			myViewHolder.dragHandle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().
					getSlider()));
		}else{
			myViewHolder.addFieldLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().
					getColors().getHeader().getSlider()));
			myViewHolder.dragHandle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().
					getBg()));
		}
	}

	/**
	 * Restores the selector background and handle tint chosen in onBindViewHolder, undoing
	 * onItemSelected.
	 */
	@Override
	public void onItemClear(VHItem myViewHolder) {

		if(application.getConfig().getUi().isBg()){

			myViewHolder.addFieldLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().
					getColors().getHeader().getBg()));
			myViewHolder.dragHandle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
		}else{
			myViewHolder.addFieldLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().
					getColors().getHeader().getSlider()));
			myViewHolder.dragHandle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
		}
	}

	/**
	 * Matching ignores case, and "date" and "day" share one icon. Only "date_time" also applies a
	 * black colour filter to the image.
	 */
	private void imageSelection(String type, ImageView imageView) {

		if (type.equalsIgnoreCase("text")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_text));
		} else if (type.equalsIgnoreCase("number")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_number));
		} else if (type.equalsIgnoreCase("mobile")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_mobile));
		} else if (type.equalsIgnoreCase("geo")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_geo));
		} else if (type.equalsIgnoreCase("picture")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_picture));
		} else if (type.equalsIgnoreCase("pictures")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.multiple_pics));
		} else if (type.equalsIgnoreCase("signature")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_signature));
		} else if (type.equalsIgnoreCase("email")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_email));
		} else if (type.equalsIgnoreCase("date_time")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_date_time));
			imageView.setColorFilter(Color.BLACK);
		} else if (type.equalsIgnoreCase("list")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_list));
		} else if (type.equalsIgnoreCase("date") || type.equalsIgnoreCase("day")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_date));
		} else if (type.equalsIgnoreCase("time")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_time));
		} else if (type.equalsIgnoreCase("multiple_selection")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_multiple_select));
		} else if (type.equalsIgnoreCase("date_range")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_date_range));
		} else if (type.equalsIgnoreCase("sound")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_sound));
		} else if (type.equalsIgnoreCase("rating")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_rating));
		} else if (type.equalsIgnoreCase("textarea")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_text_area));
		} else if (type.equalsIgnoreCase("boolean_type")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.tb_on));
		} else if (type.equalsIgnoreCase("form")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_field));
		} else if (type.equalsIgnoreCase("form_table")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.form_table_field));
		} else if (type.equalsIgnoreCase("entity")) {
			imageView.setBackground(mContext.getResources().getDrawable(R.drawable.list));
		}
	}


}
