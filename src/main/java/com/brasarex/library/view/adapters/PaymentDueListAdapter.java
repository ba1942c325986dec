/*
 * Shows a list of payment dues in a RecyclerView, one payment_due_list_row per entry.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the text views once and gives
 * them all one font. onBindViewHolder then casts each list entry to PaymentDue and fills in the
 * term, amount, due date and payment type. The list is held by reference from the constructor, so
 * every element must be a PaymentDue or binding fails with a ClassCastException.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.model.PaymentDue;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class PaymentDueListAdapter extends RecyclerView.Adapter<PaymentDueListAdapter.ViewHolder>
{

	private final Context context;

	/**
	 * Typed as Object so callers can pass a generic list, and each element is cast to PaymentDue
	 * when it is bound.
	 */
	private List<Object> paymentDues;
	private OnItemClickListener listener;

    public PaymentDueListAdapter(Context context, XMLSkin xmlSkin, List<Object> paymentDues)
    {
		this.context = context;

		this.paymentDues = paymentDues;
    }

	@Override
	public PaymentDueListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
		// only so the row's layout params are resolved against it.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.payment_due_list_row, parent, false);
		PaymentDueListAdapter.ViewHolder holder = new PaymentDueListAdapter.ViewHolder(v);
		return holder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView termText;
		public TextView amountText;
		public TextView percentageText;
		public TextView daysText;
		public TextView dueDate;
		public TextView paymentType;

		public ViewHolder(View v)
		{
			super(v);
			termText = v.findViewById(R.id.term);
			amountText = v.findViewById(R.id.amount);
			percentageText = v.findViewById(R.id.percentage);
			daysText = v.findViewById(R.id.days);
			dueDate = v.findViewById(R.id.dueDate);
			paymentType = v.findViewById(R.id.paymentType);

			setFonts();

			itemView.setOnClickListener(this);
		}

		/**
		 * Runs once per holder, not per bind, and applies the same semibold font asset to all six
		 * fields through AppUtils with the adapter's context.
		 */
		private void setFonts()
		{
			AppUtils.setFont(termText,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);

			AppUtils.setFont(amountText,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);

			AppUtils.setFont(percentageText,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);

			AppUtils.setFont(daysText,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);

			AppUtils.setFont(dueDate,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);

			AppUtils.setFont(paymentType,
					"fonts/sf-ui-display-semibold-webfont.ttf", context);
		}

		@Override
		public void onClick(View v)
		{
		}
	}

	@Override
	public void onBindViewHolder(PaymentDueListAdapter.ViewHolder viewHolder, final int position)
	{
		// The amount goes through AppUtils.toStringPrice with the context, the due date through
		// timestampToStringDate, and String.valueOf turns the term into text.
		PaymentDue paymentDue = (PaymentDue) paymentDues.get(position);
		viewHolder.termText.setText(String.valueOf(paymentDue.getTerm()));
		viewHolder.amountText.setText(AppUtils.toStringPrice(context, paymentDue.getAmount()));
		viewHolder.dueDate.setText(AppUtils.timestampToStringDate(paymentDue.getDueDate()));
		viewHolder.paymentType.setText(paymentDue.getPaymentType());
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so RecyclerView shows no rows instead of throwing.
		return (paymentDues == null) ? 0 : paymentDues.size();
	}

	public interface OnItemClickListener
	{
		void onItemClick(View view, Object paymentDue);
	}

	public void setOnItemClickListener(final OnItemClickListener listener)
	{
		this.listener = listener;
	}
}
