/*
 * Shows one tutorial page in a WebView built in code, loading the address stored under the url
 * argument.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One tutorial page: the asset page at the "url" argument.
 */
public class TutorialFragment extends Fragment {

    /**
     * The address goes in the argument bundle, which the framework keeps when it re-creates the
     * fragment, so onCreateView can always read it back.
     */
    public static TutorialFragment newInstance(String url) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
