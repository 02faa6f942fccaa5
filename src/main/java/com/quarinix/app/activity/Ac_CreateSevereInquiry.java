/*
 * Builds and submits a severe inquiry from one form: a required patient, city and disease
 * description, plus an optional hospital, department, doctor, visit date, hospitalized flag and up
 * to five images. Selections from other screens arrive as EventBus events. The listeners for them
 * are registered in onCreate and unregistered in onDestroy, using the same field instances.
 * Choosing a city clears the hospital and department, and choosing a hospital clears the
 * department. The images list holds the picked images plus an ADD_IMAGE tile, and ImageAdapter
 * reads that list through a weak reference. The presenter calls back with the default patient,
 * newly picked images, progress status and the submit result.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Validator;
import com.valsafen.apphelp.simpleui.ClearEditText;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.UnScrollGridView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.City;
import com.gardedor.define.bean.Department;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.check.Rule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.adapter.ImageGridAdapter;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.inquiry.SevereInquiryCallback;
import com.quarinix.app.inquiry.SevereInquiryPresenter;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.person.PersonListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three callback interfaces so the one presenter built in newPresenter can report
 * patient lists, picked image groups and inquiry results back to this screen.
 */
public final class Ac_CreateSevereInquiry extends SwipeBackPresenterActivity implements GroupListView, SevereInquiryCallback, PersonListView {
    private final String TAG = Ac_CreateSevereInquiry.class.getSimpleName();

    /**
     * Limit on real images only; the ADD_IMAGE tile is never counted against it.
     */
    private final int maxImages = 5;

    private RefreshLayout refreshLayout;
    private Button submitButton;

    private TextView patientTv, cityTv, hospitalTv, departmentTv, visitTimeTv;
    private ClearEditText doctorEt;
    private Switch hospitalizedSwitch;
    private EditText diseaseDescriptionEt;

    private UnScrollGridView addImageGrid;//选择图片后显示的GridView

    /**
     * Besides real images, the list carries the ADD_IMAGE tile as its last element while fewer
     * than maxImages are picked. For example, 3 picks give size 4, and 5 picks give size 5 with no
     * tile.
     */
    private ArrayList<PickedImage> images;//已添加的图片
    private ImageAdapter imageAdapter;

    private Patient patient;
    private City city;
    private Hospital hospital;
    private Department department;

    /**
     * The same rule filters the default patient in onListLoaded and is passed to the person list
     * screen, so both paths accept the same patients.
     */
    private PersonInfoCheckRule personInfoRule = Rule.PERSON_INFO_CHECK_RULE_FOR_INQUIRY;

    /**
     * Linear search that returns the first equal entry. It returns -1 when selected is null or the
     * list is null or empty, so duplicate paths resolve to the earliest one.
     */
    private int indexOfPath(List<String> urls, String selected) {
        if (selected == null) return -1;
        if (urls == null || urls.size() == 0) return -1;
        final int n = urls.size();
        for (int i = 0; i < n; i++) {
            String s = urls.get(i);
            if (selected.equals(s)) return i;
        }
        return -1;
    }

    /**
     * Accepts only a list of exactly one patient; any other size is ignored and the current
     * patient is kept.
     */
    private SingleListener personPickedListener = new SingleListener<List<Patient>>() {
        @Override
        public void onEvent(List<Patient> accepts) {
            if (accepts == null || accepts.size() != 1) return;
            patient = accepts.get(0);
            showPatient(patient);
        }
    };
    /**
     * Refreshes the shown patient only when the edited person has the same id as the current one;
     * action and wxUuid are not used.
     */
    private TripleListener<Integer, String, Patient> personInfoChangedListener = new TripleListener<Integer, String, Patient>() {
        @Override
        public void onEvent(Integer action, String wxUuid, Patient person) {
            if (person == null) return;
            if (patient != null && patient.getId() == person.getId()) {
                patient = person;
                showPatient(patient);
            }
        }
    };

    /**
     * Hospital and department depend on the city, so both are cleared and their rows blanked
     * whenever a city arrives.
     */
    private SingleListener<City> cityPickedListener = new SingleListener<City>() {
        @Override
        public void onEvent(City city) {
            Ac_CreateSevereInquiry.this.city = city;
            showCity(Ac_CreateSevereInquiry.this.city);
            Ac_CreateSevereInquiry.this.hospital = null;
            showHospital(Ac_CreateSevereInquiry.this.hospital);
            Ac_CreateSevereInquiry.this.department = null;
            showDepartment(Ac_CreateSevereInquiry.this.department);
        }
    };
    /**
     * The department belongs to a hospital, so it is reset each time a hospital is picked.
     */
    private SingleListener<Hospital> hospitalPickedListener = new SingleListener<Hospital>() {
        @Override
        public void onEvent(Hospital hospital) {
            Ac_CreateSevereInquiry.this.hospital = hospital;
            showHospital(Ac_CreateSevereInquiry.this.hospital);
            Ac_CreateSevereInquiry.this.department = null;
            showDepartment(Ac_CreateSevereInquiry.this.department);
        }
    };
    private SingleListener<Department> departmentPickedListener = new SingleListener<Department>() {
        @Override
        public void onEvent(Department department) {
            Ac_CreateSevereInquiry.this.department = department;
            showDepartment(Ac_CreateSevereInquiry.this.department);
        }
    };

    private void showCity(City city) {
        cityTv.setText(city == null ? "" : city.getName());
    }

    private void showHospital(Hospital hospital) {
        hospitalTv.setText(hospital == null ? "" : hospital.getName());
    }

    /**
     * Shows the name plus a bracketed suffix: isdefault 2 adds the "self" label, 1 adds "default
     * patient", and any other value adds nothing. A null patient leaves empty text so the hint
     * shows.
     */
    private void showPatient(Patient patient) {
        StringBuilder builder = new StringBuilder();
        if (patient != null) {
            builder.append(patient.getName());
            if (patient.getIsdefault() == 2) {
                builder.append(getString(R.string.symbol_bracket_left)).append(getString(R.string.self)).append(getString(R.string.symbol_bracket_right));
            } else if (patient.getIsdefault() == 1) {
                builder.append(getString(R.string.symbol_bracket_left)).append(getString(R.string.default_)).append(getString(R.string.patient)).append(getString(R.string.symbol_bracket_right));
            }
        }
        patientTv.setText(builder);
    }

    /**
     * Required fields are checked in order: patient, city, then description. The first one missing
     * shows a toast and stops. The ids are copied into finals so the dialog callback can use them
     * after this method returns.
     */
    private void validateAndSubmit(Patient patient, City city, Hospital hospital, Department department, final String doctor, String visitTime, int hospitalized, final String description, final List<PickedImage> images) {
        if (patient == null) {
            ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + getString(R.string.patient), Toast.LENGTH_SHORT);
            return;
        }
        if (city == null) {
            ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + getString(R.string.visit_city), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(description)) {
            ToastHelper.showToast(getString(R.string.please) + getString(R.string.input) + getString(R.string.disease_description), Toast.LENGTH_SHORT);
            return;
        }

        final int patientId = patient.getId();
        final int cityId = city.getId();
        // -1 marks an optional hospital or department that was not chosen; the same convention is
        // used for the department id in onClick.
        final int hospitalId = hospital == null ? -1 : hospital.getId();
        final int departmentId = department == null ? -1 : department.getId();
        // With no images, the keyboard is hidden and a non-dismissable choice is shown. The
        // positive button submits anyway, and the negative button only calls performClick on the
        // description field, so nothing is sent.
        if (images == null || images.size() == 0) {
            AndroidUtils.hideSoftKeyboard(this, diseaseDescriptionEt);
            SingleChoiceDialog.showTipSingle(this, getString(R.string.tip_add_disease_or_examine_image), "不添加并继续提交", ContextCompat.getColor(this, R.color.dialog_positive_btn), new DialogHelper.ClickCallback() {
                @Override
                protected void onButtonClicked() {
                    ((SevereInquiryPresenter) presenter).sendSevereInquiry(patientId, cityId, hospitalId, departmentId, doctor, visitTime, hospitalized, description, images);
                }
            }, "我要添加", ContextCompat.getColor(this, R.color.dialog_negative_btn), new DialogHelper.ClickCallback() {
                @Override
                protected void onButtonClicked() {
                    diseaseDescriptionEt.performClick();
                }
            }, false, false);
            return;
        }
        ((SevereInquiryPresenter) presenter).sendSevereInquiry(patientId, cityId, hospitalId, departmentId, doctor, visitTime, hospitalized, description, images);
    }

    private void showDepartment(Department department) {
        departmentTv.setText(department == null ? "" : department.getName());
    }

    private void showVisitTime(String time) {
        visitTimeTv.setText(time);
    }

    /**
     * Rejects the whole batch rather than trimming it. For example, 3 existing plus 3 new is 6,
     * which is over 5, so nothing is added. Otherwise the last element is dropped on the
     * assumption that it is the ADD_IMAGE tile. The new images are appended, and the tile is
     * re-added only if room remains: 3 plus 2 gives 5 and no tile.
     */
    private void addImages(List<PickedImage> pickedImages) {
        if (pickedImages == null || pickedImages.size() == 0) {
            ToastHelper.showToast("未选择图片", Toast.LENGTH_SHORT);
            return;
        }

        if (countPickedImages() + pickedImages.size() > maxImages) {
            ToastHelper.showToast("最多只能选择" + maxImages + "张图片", Toast.LENGTH_SHORT);
            return;
        }
        images.remove(images.size() - 1);
        for (PickedImage pickedImage : pickedImages) {
            images.add(pickedImage);
        }

        if (images.size() < maxImages) {
            images.add(ImageGridAdapter.ADD_IMAGE);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * A null intent closes the screen before any presenter call. Otherwise the title comes from
     * the "Title" extra, and the presenter is then told setLoadingState(true, 1).
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.ac_create_severe_inquiry_title_tv)).setText(intent.getStringExtra("Title"));

        ((SevereInquiryPresenter) presenter).setLoadingState(true, 1);
    }

    /**
     * Out-of-range positions are ignored but still trigger a refresh. The loop adds at most one
     * tile, because contains turns true after the first add. For example, deleting one of 5 images
     * leaves 4 plus the tile.
     */
    private void removeImageAt(int position) {
        if (position >= 0 && position < images.size()) {
            images.remove(position);
        }
        while (!images.contains(ImageGridAdapter.ADD_IMAGE) && images.size() < maxImages) {
            images.add(ImageGridAdapter.ADD_IMAGE);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The grid starts with only the tile, so the user sees just the add button. This must run
     * before the adapter queries images, because getCount reads the list directly.
     */
    private void setupImageGrid() {
        images = new ArrayList<>();
        images.add(ImageGridAdapter.ADD_IMAGE);
        imageAdapter = new ImageAdapter(Ac_CreateSevereInquiry.this);
        addImageGrid.setAdapter(imageAdapter);
    }

    /**
     * Compares by reference against the shared ADD_IMAGE instance, so only that exact object is
     * skipped.
     */
    private int countPickedImages() {
        int count = 0;
        for (PickedImage image : images) {
            if (ImageGridAdapter.ADD_IMAGE != image) count++;
        }
        return count;
    }

    /**
     * Returns a new list without the tile; this is what validateAndSubmit checks for emptiness and
     * sends.
     */
    private ArrayList<PickedImage> getPickedImages() {
        ArrayList<PickedImage> picks = new ArrayList<>();
        for (PickedImage image : images) {
            if (ImageGridAdapter.ADD_IMAGE != image) {
                picks.add(image);
            }
        }
        return picks;
    }

    /**
     * Keeps the same order as images minus the tile, so an index found by indexOfPath matches the
     * preview list.
     */
    private ArrayList<String> getImagePaths() {
        final ArrayList<String> paths = new ArrayList<>();
        for (PickedImage image : images) {
            if (ImageGridAdapter.ADD_IMAGE != image) {
                paths.add(image.getPath());
            }
        }
        return paths;
    }

    /**
     * Static, holding the activity weakly so the adapter keeps no strong link to it. Every
     * callback checks whether the activity is gone or finishing, and then reports 0 items, returns
     * a null image or does nothing.
     */
    static final class ImageAdapter extends ImageGridAdapter {
        private final WeakReference<Ac_CreateSevereInquiry> activityRef;

        public ImageAdapter(Ac_CreateSevereInquiry activity) {
            super(activity);
            this.activityRef = new WeakReference<Ac_CreateSevereInquiry>(activity);
        }

        @Override
        public PickedImage getImage(int position) {
            final Ac_CreateSevereInquiry activity = activityRef.get();
            return activity == null || activity.isFinishing() ? null : activity.images.get(position);
        }

        /**
         * Sends message 2003 to the presenter with the number of free slots, computed as 5 minus
         * the real images (2 picked gives 3). It also passes the confirm label and an image
         * directory under AppConfig.storagePath.
         */
        @Override
        protected void onAddClick() {
            final Ac_CreateSevereInquiry activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            ((SevereInquiryPresenter) activity.presenter).sendMessage(null, 2003, 5 - activity.countPickedImages(), activity.getString(R.string.confirm), AppConfig.storagePath + "/gardedor/app/image");
        }

        /**
         * Opens the preview over all real image paths, starting at the tapped image's path; a
         * duplicate path starts at its first occurrence.
         */
        @Override
        protected void onImageClick(PickedImage image) {
            final Ac_CreateSevereInquiry activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            final ArrayList<String> paths = activity.getImagePaths();
            IntentNavigator.openImagePreview(activity, paths, activity.indexOfPath(paths, image.getPath()));
        }

        @Override
        protected void onDeleteClick(int position) {
            final Ac_CreateSevereInquiry activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            activity.removeImageAt(position);
        }

        @Override
        public int getCount() {
            final Ac_CreateSevereInquiry activity = activityRef.get();
            return activity == null || activity.isFinishing() ? 0 : activity.images.size();
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        /**
         * Derives the id from the image's hashCode, or 0 when the adapter reports no image.
         */
        @Override
        public long getItemId(int position) {
            final PickedImage image = getImage(position);
            return image == null ? 0 : image.hashCode();
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Every result is forwarded to the presenter after the base class handles it, whatever the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((SevereInquiryPresenter) this.presenter).handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submit reads each field trimmed and maps the switch to 1 or 0. The hospital row needs a city
     * first, and the department row needs a hospital, otherwise a toast is shown. City selection
     * passes 0 and department selection passes -1 when nothing is chosen yet.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_create_severe_inquiry_submit_btn == id) {
            validateAndSubmit(patient, city, hospital, department, doctorEt.getText().toString().trim(), visitTimeTv.getText().toString().trim(), hospitalizedSwitch.isChecked() ? 1 : 0, diseaseDescriptionEt.getText().toString().trim(), getPickedImages());
        } else if (R.id.ac_create_severe_inquiry_patient_layout == id) {
            // 21 is the request value handed to the person list; the chosen patient comes back
            // through the PersonPicked event.
            IntentNavigator.openPersonList(this, 21, getString(R.string.patient), personInfoRule, null, null);
        } else if (R.id.ac_create_severe_inquiry_city_layout == id) {
            IntentNavigator.openCitySelection(this, city == null ? 0 : city.getId());
        } else if (R.id.ac_create_severe_inquiry_hospital_layout == id) {
            if (city == null) {
                ToastHelper.showToast(getString(R.string.please) + "先" + getString(R.string.select) + getString(R.string.city), Toast.LENGTH_SHORT);
                return;
            }
            IntentNavigator.openHospitalSelection(this, city.getId());
        } else if (R.id.ac_create_severe_inquiry_department_layout == id) {
            if (hospital == null) {
                ToastHelper.showToast(getString(R.string.please) + "先" + getString(R.string.select) + getString(R.string.hospital), Toast.LENGTH_SHORT);
                return;
            }
            IntentNavigator.openDepartmentSelection(this, hospital.getId(), department == null ? -1 : department.getId());
        } else if (R.id.ac_create_severe_inquiry_visit_time_layout == id) {
            // The visit text has its dashes removed, and if Validator.checkBirthDate accepts it,
            // characters 0 to 4, 4 to 6 and 6 onward become year, month and day. Text that fails
            // the check, including an empty field, passes -1 for all three to the picker.
            final int[] datetime = Validator.checkBirthDate(visitTimeTv.getText().toString().replaceAll("-", ""), true).getFirst() ?
                    new int[]{Integer.valueOf(visitTimeTv.getText().toString().replaceAll("-", "").substring(0, 4)), Integer.valueOf(visitTimeTv.getText().toString().replaceAll("-", "").substring(4, 6)), Integer.valueOf(visitTimeTv.getText().toString().replaceAll("-", "").substring(6))} :
                    new int[]{-1, -1, -1};
            // Only the formatted callback writes the field, as year-month-day joined by dashes,
            // which is the shape the parsing above reads back on the next tap.
            SingleChoiceDialog.showDatePicker(datetime[0], datetime[1], datetime[2], this, new DialogHelper.DateSelectListener() {
                @Override
                public void onDateChanged(int year, int month, int day) {
                }

                @Override
                public void onInvalidDate(String message) {
                    ToastHelper.showToast(message, Toast.LENGTH_SHORT);
                }

                @Override
                public void onDateFormatted(String year, String month, String day) {
                    showVisitTime(year + "-" + month + "-" + day);
                }
            }, getString(R.string.please) + getString(R.string.select) + getString(R.string.visit_date), -1, -1);
        }
    }

    /**
     * The five subscriptions are made before super.onCreate. Each listener is a field so that
     * onDestroy can unregister the very same instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getInstance().registerSingle(new SingleSubscription<>("PersonPicked", List.class, personPickedListener));
        EventBus.getInstance().registerTriple(new TripleSubscription<>("PersonInfoChanged", Integer.class, String.class, Patient.class, personInfoChangedListener));

        EventBus.getInstance().registerSingle(new SingleSubscription<>("CityPicked", City.class, cityPickedListener));
        EventBus.getInstance().registerSingle(new SingleSubscription<>("HospitalPicked", Hospital.class, hospitalPickedListener));
        EventBus.getInstance().registerSingle(new SingleSubscription<>("DepartmentPicked", Department.class, departmentPickedListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_create_severe_inquiry);
    }

    /**
     * Unregistering mirrors every registration in onCreate; a missing one would leave a listener
     * that still updates this activity's fields after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregisterSingle(personPickedListener);
        EventBus.getInstance().unregisterTriple(personInfoChangedListener);

        EventBus.getInstance().unregisterSingle(cityPickedListener);
        EventBus.getInstance().unregisterSingle(hospitalPickedListener);
        EventBus.getInstance().unregisterSingle(departmentPickedListener);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    /**
     * Protected so it can be overridden. The activity is passed four times, as the activity itself
     * and as each callback interface it implements.
     */
    protected SevereInquiryPresenter newPresenter() {
        return new SevereInquiryPresenter(Ac_CreateSevereInquiry.this, this, this, this);
    }

    /**
     * Wires every tappable row to onClick. Pull-to-refresh is disabled while overscroll drag is
     * kept. Optional fields get a non-required suffix in their hint. handleIntent runs last, after
     * all views exist, because it looks up the title view and calls the presenter.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.ac_create_severe_inquiry_submit_btn);
        submitButton.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_create_severe_inquiry_refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        final String prefix = getString(R.string.please);
        final String s = prefix + getString(R.string.select);
        final String i = prefix + getString(R.string.input);
        findViewById(R.id.ac_create_severe_inquiry_patient_layout).setOnClickListener(this);
        patientTv = (TextView) findViewById(R.id.ac_create_severe_inquiry_patient_tv);
        patientTv.setHint(s + getString(R.string.patient));

        findViewById(R.id.ac_create_severe_inquiry_city_layout).setOnClickListener(this);
        cityTv = (TextView) findViewById(R.id.ac_create_severe_inquiry_city_tv);
        cityTv.setHint(s + getString(R.string.visit_city));

        findViewById(R.id.ac_create_severe_inquiry_hospital_layout).setOnClickListener(this);
        hospitalTv = (TextView) findViewById(R.id.ac_create_severe_inquiry_hospital_tv);
        hospitalTv.setHint(s + getString(R.string.visit_hospital) + "（非必填）");

        findViewById(R.id.ac_create_severe_inquiry_department_layout).setOnClickListener(this);
        departmentTv = (TextView) findViewById(R.id.ac_create_severe_inquiry_department_tv);
        departmentTv.setHint(s + getString(R.string.visit_department) + "（非必填）");

        doctorEt = (ClearEditText) findViewById(R.id.ac_create_severe_inquiry_doctor_et);
        doctorEt.setHint(i + getString(R.string.visit_doctor) + "（非必填）");

        findViewById(R.id.ac_create_severe_inquiry_visit_time_layout).setOnClickListener(this);
        visitTimeTv = (TextView) findViewById(R.id.ac_create_severe_inquiry_visit_time_tv);
        visitTimeTv.setHint(s + getString(R.string.visit_date));

        hospitalizedSwitch = (Switch) findViewById(R.id.ac_create_severe_inquiry_hospitalized_sw);

        diseaseDescriptionEt = (EditText) findViewById(R.id.ac_create_severe_inquiry_disease_description_et);

        addImageGrid = (UnScrollGridView) findViewById(R.id.ac_create_severe_inquiry_add_image_gv);
        setupImageGrid();

        handleIntent(getIntent());
    }

    /**
     * resultCode and message are ignored. The default person from UserStore.findDefault is dropped
     * if it fails personInfoRule, leaving the field empty so the user must pick.
     */
    @Override
    public void onListLoaded(int resultCode, String message, List<Patient> persons) {
        //默认询价人
        patient = UserStore.findDefault(persons);
        //检查是否符合询价对象
        if (patient != null && !Validation.checkPersonInfoValid(patient, personInfoRule).getFirst()) {
            patient = null;
        }
        showPatient(patient);
    }

    /**
     * Deletion results need no handling on this screen.
     */
    @Override
    public void onDeleteResult(int resultCode, String message, int id) {

    }

    /**
     * Image groups delivered by the presenter go through addImages, so the empty and over-limit
     * checks apply to them.
     */
    @Override
    public void onGroupsLoaded(String categoryName, List<PickedImage> images) {
        addImages(images);
    }

    /**
     * Only status 21 shows the submitting progress dialog; every other status is ignored.
     */
    @Override
    public void onStatus(int status) {
        if (21 == status) {
            SingleChoiceDialog.showProgress(Ac_CreateSevereInquiry.this, "正在" + getString(R.string.submit) + getString(R.string.ing), false, false);
        }
    }


    /**
     * Progress is dismissed in every case. Success requires resultCode 0 and a non-null inquiry:
     * the main screen opens on MineFragment and a SwitchMainTab pair carries position 1 and the
     * inquiry bundle. Any other outcome shows the server message, or a generic submit-failed text
     * when that is empty.
     */
    @Override
    public void onSevereInquiryResult(int resultCode, String message, InquirySevere inquiry) {
        SingleChoiceDialog.dismissProgress();
        if (0 == resultCode && inquiry != null) {
            IntentNavigator.openMainActivity(Ac_CreateSevereInquiry.this, MineFragment.class.getSimpleName(), null, null);
            EventBus.getInstance().postPair(new TaggedPair<>("SwitchMainTab", MineFragment.class.getSimpleName(), IntentNavigator.makePositionAndBundle(1
                    , IntentNavigator.makeSevereInquiryBundle(inquiry))));
        } else
            ToastHelper.showToast(TextUtils.isEmpty(message) ? getString(R.string.submit) + getString(R.string.failed) : message, Toast.LENGTH_SHORT);
    }
}
