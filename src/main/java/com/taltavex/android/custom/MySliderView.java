/*
 * Controls an included search panel holding three MaterialSpinners with Search and Cancel buttons,
 * for use from either an activity or a fragment's view. Each constructor finds the panel and wires
 * the two buttons to the optional Callback. Each setupSpinner method fills one spinner and records
 * its selection in a field. onSearch reports the three recorded indices, which stay 0 for a
 * spinner that was never set up or changed.
 */
package com.taltavex.android.custom;

import android.app.Activity;
import android.view.View;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.taltavex.android.R;

import java.util.List;

public class MySliderView {

    View sliderView;
    MaterialSpinner spinner1, spinner2, spinner3;
    /**
     * Last chosen position of each spinner; these fields, not the spinners themselves, are what
     * onSearch reports.
     */
    int selectedIndex1, selectedIndex2, selectedIndex3;
    Callback callback;


    /**
     * Search delivers the three selected positions in spinner order; cancel takes no arguments.
     */
    public interface Callback {
        void onSearch(int spinner1, int spinner2, int spinner3);
        void onCancel();
    }

    /**
     * May be set after construction, because the button listeners read the field only when a
     * button is clicked.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public MySliderView(Activity activity, int id) {
        setupView(activity, id);
    }

    /**
     * For fragments, where the panel has to be found inside the fragment's inflated view instead
     * of the activity.
     */
    public MySliderView(View parentView, int id) {
        setupViewForFragment(parentView, id);
    }

    public void setupViewForFragment(View parentView, int id) {
        sliderView = parentView.findViewById(id);
        setOnClick();
    }

    private void setupView(Activity activity, int id) {
        sliderView = activity.findViewById(id);
        setOnClick();
    }

    /**
     * The panel must contain the dialog_search_search and dialog_search_cancel buttons; a click
     * with no callback set does nothing.
     */
    private void setOnClick() {

        sliderView.findViewById(R.id.dialog_search_search)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onSearch(selectedIndex1, selectedIndex2, selectedIndex3);
                    }
                });

        sliderView.findViewById(R.id.dialog_search_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onCancel();
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public void setupSpinner1(List<String> list, int preSelectedIndex) {
        spinner1 = sliderView.findViewById(R.id.dialog_search_spinner1);
        // setItems is called with a raw list type, which is why the unchecked warning is
        // suppressed.
        spinner1.setItems(list);
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedIndex1 = position;
            }
        });

        // A negative index leaves the spinner's own default and the stored index unchanged;
        // otherwise the field is also set, because setSelectedIndex may not fire the listener.
        if (preSelectedIndex >= 0) {
            spinner1.setSelectedIndex(preSelectedIndex);
            selectedIndex1 = preSelectedIndex;

        }
    }

    @SuppressWarnings("unchecked")
    public void setupSpinner2(List<String> list, int preSelectedIndex) {
        spinner2 = sliderView.findViewById(R.id.dialog_search_spinner2);
        spinner2.setItems(list);
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedIndex2 = position;
            }
        });

        // Same rule as spinner 1: negative skips preselection, otherwise the spinner and the
        // stored index are both set.
        if (preSelectedIndex >= 0) {
            spinner2.setSelectedIndex(preSelectedIndex);
            selectedIndex2 = preSelectedIndex;
        }
    }

    @SuppressWarnings("unchecked")
    public void setupSpinner3(List<String> list, int preSelectedIndex) {
        spinner3 = sliderView.findViewById(R.id.dialog_search_spinner3);
        spinner3.setItems(list);
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedIndex3 = position;
            }
        });

        // Same rule as spinner 1 for the third spinner.
        if (preSelectedIndex >= 0) {
            spinner3.setSelectedIndex(preSelectedIndex);
            selectedIndex3 = preSelectedIndex;
        }
    }

    /**
     * Accepts 1, 2 or 3 and hides that spinner with GONE; any other number is ignored. The hidden
     * spinner's stored index is still sent to onSearch.
     */
    public void hideSpinner(int spinner) {
        switch (spinner) {
            case 1:
                sliderView.findViewById(R.id.dialog_search_spinner1).setVisibility(View.GONE);
                break;

            case 2:
                sliderView.findViewById(R.id.dialog_search_spinner2).setVisibility(View.GONE);
                break;

            case 3:
                sliderView.findViewById(R.id.dialog_search_spinner3).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    public View getView() {
        return sliderView;
    }

}
