/*
 * Wraps the companies header block. It wires the add, clear, join and synchronize buttons to one
 * shared click listener, which tells them apart by view id, and offers setters the page uses to
 * show sync and agent state. The search bar reports its text to an ISearchTextListener only when
 * the keyboard's search or done action fires.
 */
package ng.jiji.app.pages.agent.companies.view;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class AgentCompaniesHeader extends StaticViewHolder {

	public static final int LAYOUT = R.layout.block_agent_companies;

	private final TextView synchronize;
	private final View joinBut;
	private final View syncProgress;
	private EditText searchBar;

	AgentCompaniesHeader(View itemView, View.OnClickListener clickListener) {
		super(itemView, LAYOUT);

		itemView.findViewById(R.id.add_company).setOnClickListener(clickListener);
		itemView.findViewById(R.id.clear).setOnClickListener(clickListener);
		synchronize = itemView.findViewById(R.id.synchronize);
		synchronize.setOnClickListener(clickListener);
		syncProgress = itemView.findViewById(R.id.sync_progress);
		joinBut = itemView.findViewById(R.id.add_existing_company);
		joinBut.setOnClickListener(clickListener);

		searchBar = itemView.findViewById(R.id.search_bar);
	}

	View getItemView(){
		return itemView;
	}

	/**
	 * While syncing (enabled false) the button becomes invisible with loading text and the
	 * progress view shows. Enabled true reverses both, and the progress view goes GONE so it takes
	 * no space.
	 */
	void setSynchronizeButtonEnabled(boolean enabled){
		synchronize.setText(enabled? R.string.update_list: R.string.loading);
		synchronize.setEnabled(enabled);
		synchronize.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		syncProgress.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	void setJoinButtonEnabled(boolean enabled){
		joinBut.setEnabled(enabled);
	}

	void setSyncProgress(boolean loading, int currentCompany, int totalCount){
	}

	void setSearchBarText(String text){
		searchBar.setText(text);
	}

	void setOnSearchListener(ISearchTextListener listener){
		// Returning true consumes the search or done action; other actions return false so their
		// default handling still runs. Focus is cleared before the callback, and null text is
		// passed on as null.
		searchBar.setOnEditorActionListener((textView, i, keyEvent) -> {
			if (i == EditorInfo.IME_ACTION_SEARCH ||
				i == EditorInfo.IME_ACTION_DONE){
				textView.clearFocus();
				listener.search(textView.getText() == null ? null : textView.getText().toString());
				return true;
			}

			return false;
		});
	}
}
