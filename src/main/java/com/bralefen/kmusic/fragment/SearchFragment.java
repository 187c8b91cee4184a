/*
 * Runs the song-search screen. Each text change starts a live search in MusicSearchView, and
 * clearing the text shows the search history instead. The search button saves the keyword to
 * history before searching; with empty text it asks the parent fragment, as a FragmentListener, to
 * switch to index 4. An insertion of two or more characters that KMusicManager.containsInvalidChar
 * rejects is undone by restoring the text captured in beforeTextChanged. The live id and back
 * index come from the fragment arguments, which are read again whenever the fragment is shown
 * after being hidden.
 */
package com.bralefen.kmusic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.view.MusicSearchView;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;

public class SearchFragment extends BaseFragment implements TextWatcher {

    public static final String TAG = "SearchFragment";
    public static final String LIVE_ID_KEY = "bundle_liveid";

    public RelativeLayout rootView;
    public EditTextWithFont keywordEdit;
    private ImageView clearButton;
    private TextView searchButton;
    public MusicSearchView searchResultView = null;

    private int cursorPos;
    private String textBeforeChange;
    /**
     * Set just before the fragment's own restoring setText. The nested onTextChanged then skips
     * the invalid-character check and clears the flag.
     */
    private boolean ignoreTextChange;
    private String liveId=null;
    /**
     * Taken from the "fragmentBackIndex" argument, and stays 0 until readArguments first runs.
     */
    private int backIndex = 0;

    public int getBackIndex(){
        return backIndex;
    }

    public static SearchFragment newInstance(Bundle args){
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept across view recreation and returned again instead of being
        // inflated a second time.
        if( rootView == null ) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.kmusic_search_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        searchResultView = (MusicSearchView) rootView.findViewById(R.id.search_result);

        // Arguments must be read before the live id is handed to the result view and its adapters
        // are set up.
        readArguments();
        searchResultView.setmLiveId(liveId);
        searchResultView.initAdapters(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the arguments are read anew, so a changed live id reaches the
        // result view.
        if(!hidden){
            readArguments();
            searchResultView.setmLiveId(liveId);
        }
    }

    private void readArguments(){
        // Needs arguments set, as newInstance does. Without them getArguments() returns null and
        // this line throws.
        liveId = getArguments().getString(LIVE_ID_KEY);
        backIndex = getArguments().getInt("fragmentBackIndex");
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) keywordEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
    }

    private void initViews(){
        keywordEdit = (EditTextWithFont) rootView.findViewById(R.id.edit_keyword);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_key_iv);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText(null);
            }
        });
        searchButton = (TextView) rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftInput(getActivity(), keywordEdit.getWindowToken());

                if(keywordEdit.length()==0) {
                    ((FragmentListener) getParentFragment()).onIndexChanged(4);
                }else {
                    search(keywordEdit.getText().toString());
                }
            }
        });

        // Removing before adding keeps a single registration when onViewCreated runs again on the
        // retained root view.
        keywordEdit.removeTextChangedListener(this);
        keywordEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the text before each edit, except during the fragment's own restore, so an
        // invalid insertion can be rolled back.
        if(!ignoreTextChange) {
            cursorPos = keywordEdit.getSelectionEnd();
            textBeforeChange = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ignoreTextChange) {
            // Only changes that add two or more characters are checked. Pasting "ab" into empty
            // text gives before 0 and count 2; single typed characters pass. The inserted part
            // runs from start to start+count.
            if (count - before >= 2 && KMusicManager.containsInvalidChar(s.subSequence(start, start + count).toString())) {
                // setText calls onTextChanged again synchronously, and the flag makes that nested
                // call skip the check. The caret is then placed at the end of the restored text.
                ignoreTextChange = true;
                keywordEdit.setText(textBeforeChange);
                CharSequence text = keywordEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        } else {
            ignoreTextChange = false;
        }

        // Also runs for the restoring pass, so the restored text is searched again, or the history
        // is shown if it is empty.
        String keyword = s.toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(StringUtils.getString(R.string.music_search, new Object[0]));
            doSearch(keyword);
        } else {
            searchButton.setText(StringUtils.getString(R.string.music_cancel, new Object[0]));
            searchResultView.showHistory();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Both search paths send the edit box's current text rather than the keyword parameter; this
     * one also saves the keyword to history first.
     */
    private void search(final String keyword){
        searchResultView.saveHistory(keyword);
        searchResultView.loading=false;
        searchResultView.searchKeyword(keywordEdit.getText().toString());
    }


    private void doSearch(final String keyword){
        searchResultView.loading=false;
        searchResultView.searchKeyword(keywordEdit.getText().toString());
    }
}
