/*
 * Shows a refreshable list of patients in one of three modes picked by the intent's "Type" extra:
 * 21 picks one patient, 22 picks several, and 23 browses with swipe-to-delete. initViews looks up
 * the views, then handleIntent reads the extras, builds the footer and the matching adapter, and
 * starts a refresh. onRefresh asks PersonListPresenter to load, and onListLoaded fills the persons
 * list that every adapter reads through a weak reference to this activity. Chosen patients go out
 * as a "PersonPicked" EventBus event. A "PersonInfoChanged" event from the person info screen
 * starts another refresh.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.simpleui.ListView;
import com.daimajia.swipe.util.Attributes;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.constant.BizEnums;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.person.PersonListPresenter;
import com.quarinix.app.person.PersonListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Ac_PersonList extends SwipeBackPresenterActivity implements PersonListView, OnRefreshListener {

    private final String TAG = Ac_PersonList.class.getSimpleName();

    /**
     * Rule taken from the "SubInfo1" extra. It validates a patient before selection and is passed
     * to every person info screen this activity opens.
     */
    private PersonInfoCheckRule checkRule;
    /**
     * Stays -1 until handleIntent reads it. 21, 22 or 23 chooses the adapter, and 23 also makes
     * onRefresh pass 2 instead of 1 to the presenter.
     */
    private int type = -1;
    private String title;
    /**
     * Created only in mode 22 and stays null otherwise, so isSelected may only be reached from the
     * multi-choice adapter.
     */
    private List<Integer> selectedIds;

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private PersonListAdapter adapter;
    private Button confirmButton;

    /**
     * Backing data for the adapters. A load replaces it wholesale, a delete removes one entry, and
     * finish clears it.
     */
    private List<Patient> persons = new ArrayList<>();
    /**
     * Flag passed to loadPersons. It starts true, is set false after a successful load, and is set
     * again by personInfoListener.
     */
    private boolean refresh = true;

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        // Its click listener is attached only by updateConfirmButton, and only while the selection
        // is non-empty.
        confirmButton = (Button) findViewById(R.id.ac_person_list_multi_choice_confirm_btn);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_person_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.ac_person_list_list_lv);
        // Must run after the lookups above, because handleIntent uses confirmButton, refreshLayout
        // and listView.
        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Handles three sources: the back button, the multi-choice confirm button, and the footer's
     * add layout, which addFooter wires to this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_person_list_multi_choice_confirm_btn == id) {
            // With nothing selected, shows a "please select <title>" toast and keeps the screen
            // open.
            if (selectedIds == null || selectedIds.size() == 0) {
                ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + title, Toast.LENGTH_SHORT);
                return;
            }

            //在所有输入的里面找到且只取一个
            List<Patient> list = new ArrayList<>();
            // Walks the ids in selection order and takes the first loaded patient with each id.
            // Ids with no loaded patient are dropped. Example: selected [7, 3] with persons [3, 5]
            // gives [patient 3].
            for (int id1 : selectedIds) {
                for (Patient patient : persons) {
                    if (id1 == patient.getId()) {
                        list.add(patient);
                        break;
                    }
                }
            }
            Logger.log(TAG, "mSelectedIdList.size: " + selectedIds.size() + ", list.size: " + list.size());
            // Subscribers receive the list of Patient objects before this screen closes.
            EventBus.getInstance().postSingle(new TaggedSingle("PersonPicked", list));
            finish();
        } else if (R.id.ad_list_footer_add_default_layout == id) {
            // Mode 33 with a null patient opens the info screen for adding a new person.
            IntentNavigator.openPersonInfo(this, 33, getString(R.string.add) + title,
                    null, checkRule);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listens for (code, message, patient) events. onDestroy unregisters the same listener
        // instance.
        EventBus.getInstance().registerTriple(new TripleSubscription("PersonInfoChanged",
                Integer.class, String.class, Patient.class, personInfoListener));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_person_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterTriple(personInfoListener);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * onRefresh and the browse adapter cast the presenter to PersonListPresenter, which relies on
     * this factory.
     */
    protected PersonListPresenter newPresenter() {
        return new PersonListPresenter(this);
    }

    /**
     * Builds the "add <info>" footer and then the adapter for the given mode. A type other than
     * 21, 22 or 23 leaves adapter null, but handleIntent finishes before that can reach here.
     */
    private void addFooter(final int type, final String info) {
        footerView = LayoutInflater.from(this).inflate(R.layout.ad_list_footer_add_default, null);

        SimpleDraweeView addBtn = (SimpleDraweeView) footerView.findViewById(R.id.ad_list_footer_add_default_ic_iv);
        addBtn.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.ic_add_circle_orange));
        TextView addTv = (TextView) footerView.findViewById(R.id.ad_list_footer_add_default_description_tv);
        addTv.setText(getString(R.string.add) + info);
        addTv.setTextColor(ContextCompat.getColor(this, R.color.orange));
        footerView.findViewById(R.id.ad_list_footer_add_default_layout).setOnClickListener(this);
        // The footer is added with selectable false. Its clicks come only through the listener set
        // on its inner layout.
        listView.addFooterView(footerView, null, false);

        //根据传递过来的值来选择不同的item设置
        if (23 == type) {
            adapter = new BrowseItemAdapter(this);
        } else if (21 == type) {
            adapter = new SingleChoiceAdapter(this);
        } else if (22 == type) {
            adapter = new MultiChoiceAdapter(this);
        }
        // Setting the adapter after adding the footer keeps the footer below the patient rows.
        listView.setAdapter(adapter);
    }

    /**
     * Linear scan of the selection. Each Integer is unboxed for the comparison with the int id.
     */
    private boolean isSelected(Patient person) {
        for (Integer id : selectedIds) {
            if (person.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * In mode 22, shows the button with the selection count, for example "confirm(3)" with three
     * ids, and disables it when the count is zero. Other modes hide it and detach its listener.
     */
    private void updateConfirmButton() {
        if (22 == type) {
            if (selectedIds == null || selectedIds.size() == 0) {
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setEnabled(false);
                confirmButton.setOnClickListener(null);
            } else {
                confirmButton.setText(getString(R.string.confirm) + "(" + selectedIds.size() + ")");
                confirmButton.setEnabled(true);
                confirmButton.setOnClickListener(this);
            }
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
            confirmButton.setOnClickListener(null);
        }
    }

    private void handleIntent(Intent intent) {
        // Without an intent there is nothing to show, so the screen closes at once.
        if (null == intent) {
            finish();
            return;
        }
        type = intent.getIntExtra("Type", -1);
        // Multi-choice starts from the pre-selected ids in "SubInfo2". A missing or empty list
        // leaves the selection empty.
        if (22 == type) {
            selectedIds = new ArrayList<>();

            List<Integer> list = intent.getIntegerArrayListExtra("SubInfo2");
            if (null != list && list.size() > 0) {
                selectedIds.addAll(list);
            }
        } else if (21 != type && 23 != type) {
            ToastHelper.showToast("Error: type error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Runs before title and checkRule are checked. If checkRule is missing, the screen still
        // finishes right after.
        updateConfirmButton();
        title = intent.getStringExtra("Title");
        checkRule = (PersonInfoCheckRule) intent.getParcelableExtra("SubInfo1");
        if (null == checkRule) {
            ToastHelper.showToast("Error: check rule json error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.ac_person_list_title_tv)).setText(title);
        addFooter(type, title);
        // autoRefresh triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh();
    }

    /**
     * Any "PersonInfoChanged" event starts a refresh. refresh is true only when code is 0 and a
     * patient came back.
     */
    private TripleListener<Integer, String, Patient> personInfoListener = new TripleListener<Integer, String, Patient>() {

        @Override
        public void onEvent(Integer code, String message, Patient person) {
            refresh = (0 == code && null != person);
            refreshLayout.autoRefresh();
        }
    };

    /**
     * Dismisses the progress dialog on every result. On success it removes the first patient with
     * the deleted id and closes any swiped-open row. Otherwise it shows the message.
     */
    @Override
    public void onDeleteResult(int code, String message, int id) {
        DialogHelper.dismissProgress();
        if (0 == code) {
            for (Iterator<Patient> iterator = persons.iterator(); iterator.hasNext(); ) {
                Patient person = iterator.next();
                if (person.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            adapter.closeAllItems();
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((PersonListPresenter) presenter).loadPersons(refresh, 23 == type ? 2 : 1);
    }

    @Override
    public void onListLoaded(int code, String message, List<Patient> data) {
        // Ends the refresh indicator before checking the result, so it stops on failure too.
        refreshLayout.finishRefresh();
        // Codes -1 and 0 both count as success. Null data keeps the current list, but still clears
        // the refresh flag.
        if (-1 == code || 0 == code) {
            refresh = false;
            if (null != data) {
                persons.clear();
                persons.addAll(data);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStatus(int status) {
        // Status 53 shows the "deleting" progress dialog, which onDeleteResult later dismisses.
        if (53 == status) {
            DialogHelper.showProgress(this,
                    "" + getString(R.string.delete) + getString(R.string.ing), false, false);
        }
    }

    @Override
    public void finish() {
        // Emptying the list and notifying makes the adapter show no rows while the activity
        // closes. getCount also returns 0 once the activity is finishing.
        persons.clear();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        super.finish();
    }

    /**
     * Each tap on a row toggles that patient in selectedIds. A patient is validated against
     * checkRule before being added.
     */
    static final class MultiChoiceAdapter extends PersonListAdapter {

        MultiChoiceAdapter(Ac_PersonList activity) {
            super(activity);
        }

        @Override
        int getLayoutRes() {
            return R.layout.ad_person_list_multi_choice_item;
        }

        @Override
        int getContainerId() {
            return R.id.ad_person_list_multi_choice_item_layout;
        }

        @Override
        protected void bindExtra(int position, View view, final Ac_PersonList activity, final Patient person) {
            SimpleDraweeView editBtn = (SimpleDraweeView) view.findViewById(R.id.ad_person_list_multi_choice_item_edit_btn);
            editBtn.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.ic_page_edit_gray));
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 31 is used when isdefault is 2, and mode 32 otherwise. The other
                    // adapters apply the same rule.
                    int type = 2 == person.getIsdefault() ? 31 : 32;
                    IntentNavigator.openPersonInfo(activity, type, activity.title + activity.getString(R.string.info),
                            person, activity.checkRule);
                }
            });
            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.ad_person_list_multi_choice_item_checked_ctv);
            // Re-evaluated on every bind, so notifyDataSetChanged after a toggle refreshes the
            // check marks.
            checkedTextView.setChecked(activity.isSelected(person));

            view.findViewById(R.id.ad_person_list_multi_choice_item_content_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity.isSelected(person)) {
                        // The cast selects List.remove(Object), which removes by value. Without
                        // it, remove(int) would treat the id as an index.
                        activity.selectedIds.remove((Integer) person.getId());
                        notifyDataSetChanged();
                        activity.updateConfirmButton();
                    } else {
                        //检查输入合法性
                        Pair<Boolean, String> pair = Validation.checkPersonInfoValid(person, activity.checkRule);
                        // Valid patients join the selection, and the confirm button count is
                        // refreshed.
                        if (pair.first()) {
                            activity.selectedIds.add(person.getId());
                            notifyDataSetChanged();
                            activity.updateConfirmButton();
                        } else {
                            // Shows why the patient is invalid and opens the info screen so the
                            // missing data can be filled in.
                            ToastHelper.showToast(pair.second(), Toast.LENGTH_SHORT);
                            int type = 2 == person.getIsdefault() ? 31 : 32;
                            IntentNavigator.openPersonInfo(activity, type, activity.title + activity.getString(R.string.info),
                                    person, activity.checkRule);
                        }
                    }
                }
            });
        }
    }

    /**
     * A tap on a valid patient ends the screen with a one-element "PersonPicked" list. An invalid
     * one opens the info screen instead.
     */
    static final class SingleChoiceAdapter extends PersonListAdapter {

        SingleChoiceAdapter(Ac_PersonList activity) {
            super(activity);
        }

        @Override
        int getLayoutRes() {
            return R.layout.ad_person_list_single_choice_item;
        }

        @Override
        int getContainerId() {
            return R.id.ad_person_list_single_choice_item_layout;
        }

        @Override
        protected void bindExtra(int position, View view, final Ac_PersonList activity, final Patient person) {
            SimpleDraweeView editBtn = (SimpleDraweeView) view.findViewById(R.id.ad_person_list_single_choice_item_edit_btn);
            editBtn.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.ic_page_edit_gray));
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = 2 == person.getIsdefault() ? 31 : 32;
                    IntentNavigator.openPersonInfo(activity, type, activity.title + activity.getString(R.string.info),
                            person, activity.checkRule);
                }
            });

            view.findViewById(R.id.ad_person_list_single_choice_item_content_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //检查输入合法性
                    Pair<Boolean, String> pair = Validation.checkPersonInfoValid(person, activity.checkRule);
                    if (pair.first()) {
                        List<Patient> list = new ArrayList<>();
                        list.add(person);
                        // Delivered in the same list form as the multi-choice confirm, so
                        // subscribers handle both modes alike.
                        EventBus.getInstance().postSingle(new TaggedSingle("PersonPicked", list));
                        activity.finish();
                    } else {
                        ToastHelper.showToast(pair.second(), Toast.LENGTH_SHORT);
                        int type = 2 == person.getIsdefault() ? 31 : 32;
                        IntentNavigator.openPersonInfo(activity, type, activity.title + activity.getString(R.string.info),
                                person, activity.checkRule);
                    }
                }
            });
        }
    }

    /**
     * Browse rows open the info screen for viewing and offer deletion from the swipe layer.
     */
    static final class BrowseItemAdapter extends PersonListAdapter {

        BrowseItemAdapter(Ac_PersonList activity) {
            super(activity);
        }

        @Override
        int getLayoutRes() {
            return R.layout.ad_person_list_browse_item;
        }

        @Override
        int getContainerId() {
            return R.id.ad_person_list_browse_item_layout;
        }

        @Override
        protected void bindExtra(int position, View view, final Ac_PersonList activity, final Patient person) {
            view.findViewById(R.id.ad_person_list_browse_item_content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A patient whose isdefault is 2 gets an IllegalArgumentException. Every other
                    // patient opens in mode 32.
                    if (2 == person.getIsdefault()) {
                        throw new IllegalArgumentException("The type of PersonBrowse could not be shown user info");
                    } else {
                        IntentNavigator.openPersonInfo(activity, 32,
                                activity.title + activity.getString(R.string.info), person, activity.checkRule);
                    }
                }
            });
            view.findViewById(R.id.ad_person_list_browse_item_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation using the patient's name. Only the positive button
                    // calls deletePerson, and cancel does nothing.
                    DialogHelper.showTipDefaultPositive(activity,
                            "" + person.getName() + "", activity.getString(R.string.confirm), new DialogHelper.ClickCallback() {
                                @Override
                                protected void onButtonClicked() {
                                    ((PersonListPresenter) activity.presenter).deletePerson(person.getId());
                                }
                            }, activity.getString(R.string.cancel), new DialogHelper.ClickCallback() {
                                @Override
                                protected void onButtonClicked() {
                                }
                            }, false, false);
                }
            });
        }
    }

    /**
     * Base adapter that reads the activity's persons through a WeakReference. Once the activity is
     * gone or finishing, its methods report no rows and skip binding. Single mode lets only one
     * row be swiped open at a time.
     */
    abstract static class PersonListAdapter extends BaseSwipeAdapter {
        final WeakReference<Ac_PersonList> activityRef;

        PersonListAdapter(Ac_PersonList activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
            setMode(Attributes.Mode.Single);
        }

        abstract int getLayoutRes();

        abstract int getContainerId();

        protected abstract void bindExtra(int position, View convertView, Ac_PersonList activity, Patient person);

        @Override
        public int getCount() {
            Ac_PersonList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return 0;
            }
            return activity.persons.size();
        }

        @Override
        public Object getItem(int position) {
            return getPerson(position);
        }

        @Override
        public long getItemId(int position) {
            Patient person = getPerson(position);
            // Uses the patient's hashCode as the row id, or 0 when no patient is available.
            return null == person ? 0 : person.hashCode();
        }

        public Patient getPerson(int position) {
            Ac_PersonList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return activity.persons.get(position);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Each subclass supplies the id of its swipe container inside its row layout.
            return getContainerId();
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            Ac_PersonList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // Returns no view for positions past the end of persons.
            if (position >= activity.persons.size()) {
                return null;
            }
            return LayoutInflater.from(parent.getContext()).inflate(
                    getLayoutRes(), null);
        }

        @Override
        public void fillValues(int position, View convertView) {
            TextView nameTv = (TextView) convertView.findViewById(R.id.ad_person_list_item_name_tv);
            SimpleDraweeView genderIv = (SimpleDraweeView) convertView.findViewById(R.id.ad_person_list_item_gender_iv);
            TextView ageTv = (TextView) convertView.findViewById(R.id.ad_person_list_item_age_tv);
            TextView typeTv = (TextView) convertView.findViewById(R.id.ad_person_list_item_type_tv);
            TextView cardNumberTv = (TextView) convertView.findViewById(R.id.ad_person_list_item_card_number_tv);
            TextView phoneTv = (TextView) convertView.findViewById(R.id.ad_person_list_item_phone_tv);

            // The row views are looked up first, and filling stops here if the activity is gone or
            // finishing.
            Ac_PersonList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Patient person = getPerson(position);
            if (null == person) {
                return;
            }

            nameTv.setText(person.getName());

            // Only the male and female codes set an icon. Any other code sets none.
            if (BizEnums.Gender.MALE.getCode() == person.getGender()) {
                genderIv.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.img_gender_male));
            } else if (BizEnums.Gender.FEMALE.getCode() == person.getGender()) {
                genderIv.setImageURI(ImageLoadHelper.getResourceUri(R.mipmap.img_gender_female));
            }

            // Age is shown only when the birthday passes validation. The birthday is then parsed
            // as year from characters 0–4, month from 4–6, and day from the rest; "19900512" gives
            // 1990, 5, 12.
            Pair pair = Validator.checkBirthDate(person.getBirthday());
            if ((Boolean) pair.first()) {
                ageTv.setText(DateUtils.getAge(Integer.parseInt(person.getBirthday().substring(0, 4)),
                        Integer.parseInt(person.getBirthday().substring(4, 6)),
                        Integer.parseInt(person.getBirthday().substring(6))) + "");
            }

            String type = "";
            // isdefault 1 labels the row "(default patient)" and 2 labels it "(self)". Any other
            // value gives an empty label.
            if (1 == person.getIsdefault()) {
                type = activity.getString(R.string.symbol_bracket_left) + activity.getString(R.string.default_)
                        + activity.getString(R.string.patient) + activity.getString(R.string.symbol_bracket_right);
            } else if (2 == person.getIsdefault()) {
                type = activity.getString(R.string.symbol_bracket_left) + activity.getString(R.string.self)
                        + activity.getString(R.string.symbol_bracket_right);
            }
            typeTv.setText(type);

            String cardNumber = person.getIdcard();
            if (!TextUtils.isEmpty(cardNumber)) {
                // Cards longer than 8 characters keep the first 3 and last 4 with stars between
                // them. Shorter ones are shown whole, and an empty value becomes "not finished
                // card info".
                if (cardNumber.length() > 8) {
                    cardNumber = cardNumber.substring(0, 3) + activity.getString(R.string.symbol_multi_star) + cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                }
            } else {
                cardNumber = activity.getString(R.string.not_finished) + activity.getString(R.string.card) + activity.getString(R.string.info);
            }
            cardNumberTv.setText(cardNumber);

            String phone = person.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // Phones longer than 6 characters keep the first 3 and last 3; "13812345678"
                // becomes "138" + stars + "678". An empty value becomes "not finished phone info".
                if (phone.length() > 6) {
                    phone = phone.substring(0, 3) + activity.getString(R.string.symbol_multi_star) + phone.substring(phone.length() - 3, phone.length());
                }
            } else {
                phone = activity.getString(R.string.not_finished) + activity.getString(R.string.phone) + activity.getString(R.string.info);
            }
            phoneTv.setText(phone);

            // Runs after the shared fields are filled, so each mode adds its own controls and
            // listeners last.
            bindExtra(position, convertView, activity, person);
        }

        /**
         * Only delegates to the base class. The constructor uses it to set Single mode.
         */
        @Override
        public void setMode(Attributes.Mode swipeMode) {
            super.setMode(swipeMode);
        }
    }
}
