/*
 * Shows the home screen layout inside the host activity's content container. It refuses to attach
 * to any host that does not implement the empty OnFragmentInteractionListener interface, which
 * MainActivity implements.
 */
package smartapp.com.radioprincipedepazfinal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.radioprincipedepaz.R;

public class HomeFragment extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup has to
     * come from the arguments bundle rather than from constructor parameters.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * The inflated view is returned unattached (false) because the fragment manager inserts it
     * into the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the marker interface fails right away with a RuntimeException that
        // names the context.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
