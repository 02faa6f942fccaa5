package com.valsafen.apphelp.flow;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * this is only a RadioGroup for {@link RadioButton}
 * so you better both use this class and {@link RadioButton} together
 * <p>
 * 1. {@link #checkedId} is the flag for the current checked radioButton(use id)
 * if it's -1, it means that no one is checked in the radioflowlayout
 */

public class RadioFlowLayout extends FlowLayout {
    private ChildChangeForwarder hierarchyListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    // other classes' callback listener
    private OnCheckedIdChangeListener checkedIdListener;

    private int checkedId = -1;

    // flag for method addView (cuz addView is used in many places)
    private boolean ignoreCheckChanges = false;

    private final String tag = "RadioFlowLayout";

    public RadioFlowLayout(Context context, AttributeSet attr) {
        super(context, attr);
        setupListeners();
    }

    private void setupListeners() {
        checkedChangeListener = new CheckedChangeListener();
        hierarchyListener = new ChildChangeForwarder();
        // register the forwarder with ViewGroup; the override below only sets its delegate
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * checks or unchecks the RadioButton with the given id, if there is one
     */
    private void setChildChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }


    /**
     * stores the checked id and notifies the listener
     */
    private void setCheckedId(int id) {
        checkedId = id;

        if (checkedIdListener != null) {
            checkedIdListener.onCheckedIdChanged(this, checkedId);
        }
    }

    public void check(int id) {
        // nothing to do when the button is already checked
        if (id != -1 && id == checkedId) {
            return;
        }

        // the children's listener stays quiet here, setCheckedId reports the change once
        ignoreCheckChanges = true;

        // uncheck the previously checked button
        if (checkedId != -1) {
            setChildChecked(checkedId, false);
        }

        // check operation is only valid when id is not -1
        if (id != -1) {
            setChildChecked(id, true);
        }
        ignoreCheckChanges = false;

        setCheckedId(id);
    }


    /**
     * a RadioButton that is added already checked becomes the checked one,
     * the previously checked one is unchecked
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton rButton = (RadioButton) child;
            if (rButton.isChecked()) {
                ignoreCheckChanges = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChanges = false;
                setCheckedId(rButton.getId());
            }
        }
        super.addView(child, index, params);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * re-applies the check state of the button recorded while inflating
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (checkedId != -1) {
            ignoreCheckChanges = true;      // suppress the onChecked method
            setChildChecked(checkedId, true);
            ignoreCheckChanges = false;     // set back

            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedIdChangeListener listener) {
        checkedIdListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user's listener is called by the forwarder
        hierarchyListener.delegate = listener;
    }

    /**
     * wires up added and removed RadioButtons,
     * then forwards the hierarchy changes to the user's listener
     */
    private class ChildChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View childView) {
            // childView is the RadioButton
            if (parent == RadioFlowLayout.this && childView instanceof RadioButton) {
                int id = childView.getId();

                // the childView(radiobutton) doesn't set an id, so set one now
                if (id == View.NO_ID) {
                    id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                            View.generateViewId() : childView.hashCode();
                    childView.setId(id);
                }

                RadioButton rbAdded = (RadioButton) childView;
                rbAdded.setOnCheckedChangeListener(checkedChangeListener);
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, childView);
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View childView) {
            if (parent == RadioFlowLayout.this && childView instanceof RadioButton) {
                ((RadioButton) childView).setOnCheckedChangeListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, childView);
            }
        }
    }

    /**
     * called when a child {@link RadioButton}'s check state changes,
     * unless the change is suppressed by {@link #ignoreCheckChanges}
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ignoreCheckChanges) {
                return;
            }

            // set flag in order avoiding checkedChanged again cuz only one can be checked
            ignoreCheckChanges = true;

            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }

            // set back
            ignoreCheckChanges = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }


    /**
     * just like RadioGroup.OnCheckedChangeListener
     */
    public interface OnCheckedIdChangeListener {
        /**
         * it tells that the radioButton whose id is checkedId has been checked
         */
        void onCheckedIdChanged(RadioFlowLayout group, int checkedId);
    }
}
