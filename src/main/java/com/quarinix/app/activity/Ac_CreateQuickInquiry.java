/*
 * Builds and submits a quick inquiry from three inputs: a patient, a disease description and up to
 * five images. The patient comes from the loaded person list's default entry when it passes the
 * inquiry check rule, or from the person picker via the PersonPicked event. The description's
 * trimmed length enables the submit button. imageList holds the picked images followed by an
 * ADD_IMAGE placeholder whenever fewer than five are picked, and the nested adapter reads that
 * list to render the grid and forwards add, preview and delete taps. On submit the presenter sends
 * the inquiry, and a success opens the main screen and posts a SwitchMainTab event carrying the
 * result.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.UnScrollGridView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.check.Rule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.adapter.ImageGridAdapter;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.inquiry.QuickInquiryCallback;
import com.quarinix.app.inquiry.QuickInquiryPresenter;
import com.quarinix.app.person.PersonListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_CreateQuickInquiry extends SwipeBackPresenterActivity
 implements TextWatcher, GroupListView, QuickInquiryCallback, PersonListView {

  private final String tag = Ac_CreateQuickInquiry.class.getSimpleName();
  private RefreshLayout refreshLayout;
  private Button patientButton;
  /**
   * Null until a valid default patient is loaded or a single patient is picked; submitInquiry
   * refuses to send while it is null.
   */
  private Patient selectedPatient;

  private EditText diseaseEditText;
  private TextView countText;

  /**
   * Limits real images only; the placeholder is never counted.
   */
  private final int maxImageCount = 5;
  /**
   * Invariant: when fewer than maxImageCount real images are present the last element is the
   * ADD_IMAGE placeholder, and at the limit there is no placeholder.
   */
  private ArrayList<PickedImage> imageList;
  private InquiryImageAdapter imageAdapter;
  private UnScrollGridView imageGridView;

  private Button submitButton;

  /**
   * Used both to validate the loaded default patient and to configure the person list opened from
   * the patient button.
   */
  private PersonInfoCheckRule personInfoRule = Rule.PERSON_INFO_CHECK_RULE_FOR_INQUIRY;

  /**
   * Linear search returning the first index whose path equals the given one, or -1 for a null
   * path, an empty list or no match; for ["a", "b"] and "b" it returns 1.
   */
  private int indexOfPath(List<String> imagePathList, String path) {
    if(null == path) {
      return -1;
    }

    if(null == imagePathList || 0 == imagePathList.size()) {
      return -1;
    }

    final int size = imagePathList.size();
    for(int i = 0; i < size; i++) {
      String imagePath = imagePathList.get(i);
      if (path.equals(imagePath)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Stores the patient and shows its name with a bracketed suffix chosen by getIsdefault: 2 adds
   * the self label, 1 adds the default-patient label, and other values add none. A null patient
   * sets empty text, so the button's hint shows.
   */
  private void showPatient(Patient selectedPatient) {
    this.selectedPatient = selectedPatient;

    StringBuilder patientBuilder = new StringBuilder();
    if(null != this.selectedPatient) {
      patientBuilder.append(this.selectedPatient.getName());
      if (2 == this.selectedPatient.getIsdefault()) {
        patientBuilder
                .append(getString(R.string.symbol_bracket_left))
                .append(getString(R.string.self))
                .append(getString(R.string.symbol_bracket_right));
      } else if (1 == this.selectedPatient.getIsdefault()) {
        patientBuilder
                .append(getString(R.string.symbol_bracket_left))
                .append(getString(R.string.default_))
                .append(getString(R.string.patient))
                .append(getString(R.string.symbol_bracket_right));
      }
    }

    patientButton.setText(patientBuilder);
  }

  /**
   * Checks patient, then description, then images, and stops with a toast at the first missing
   * one. With no images it hides the keyboard and shows a two-button dialog: the positive button
   * sends anyway and the negative one does nothing. The return keeps the inquiry from being sent a
   * second time.
   */
  private void submitInquiry(Patient patient, String disease, List<PickedImage> imageList) {
    if(null == patient) {
      ToastHelper.showToast(
          getString(R.string.please)
              + getString(R.string.select)
              + getString(R.string.patient),
          Toast.LENGTH_SHORT);
      return;
    }

    if(TextUtils.isEmpty(disease)) {
      ToastHelper.showToast(
          getString(R.string.please)
              + getString(R.string.input)
              + getString(R.string.disease_description),
          Toast.LENGTH_SHORT);
      return;
    }

    if(null == imageList || imageList.size() == 0) {
      AndroidUtils.hideSoftKeyboard(this, diseaseEditText);
      DialogHelper.showTipSingle(this,
              getString(R.string.tip_add_disease_or_examine_image),
              "不添加并继续提交",
              ContextCompat.getColor(this, R.color.dialog_positive_btn),
          new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {
              ((QuickInquiryPresenter) Ac_CreateQuickInquiry.this.presenter)
                  .sendQuickInquiry(patient.getId(), disease, imageList);
            }
          },
              "我要添加",
              ContextCompat.getColor(this, R.color.dialog_negative_btn),
              new DialogHelper.ClickCallback() {
                @Override
                protected void onButtonClicked() {

                }
              }, false, false);
      return;
    }

    ((QuickInquiryPresenter) presenter).sendQuickInquiry(patient.getId(), disease, imageList);
  }

  /**
   * Rejects an empty batch, and rejects a whole batch that would exceed the limit; with 3 picked,
   * 3 more gives 6 > 5 and nothing is added. The limit check guarantees that the last element
   * reached here is the placeholder. With 2 picked plus 3 new, the placeholder is removed and the
   * three are appended, giving size 5 with no placeholder added back.
   */
  private void appendImages(List<PickedImage> newImageList) {
    if(null == newImageList || newImageList.size() == 0) {
      ToastHelper.showToast("未选择图片", Toast.LENGTH_SHORT);
      return;
    }

    if(countPickedImages() + newImageList.size() > maxImageCount) {
      ToastHelper.showToast("最多只能选择" + maxImageCount + "张图片", Toast.LENGTH_SHORT);
      return;
    }

    // the last entry is the add-image placeholder
    imageList.remove(imageList.size() - 1);
    for(PickedImage newImage : newImageList) {
      imageList.add(newImage);
    }

    if(imageList.size() < maxImageCount) {
      imageList.add(InquiryImageAdapter.ADD_IMAGE);
    }

    imageAdapter.notifyDataSetChanged();
  }

  @Override
  public void onDeleteResult(int code, String message, int concreteType) { }

  @Override
  public void onQuickInquiryResult(int code, String message, InquiryQuick quick) {
    DialogHelper.dismissProgress();
    if (code == 0 && null != quick) {
      IntentNavigator.openMainActivity((BaseActivity) this,
          MineFragment.class.getSimpleName(), (Bundle) null, (Bundle) null);
      EventBus.getInstance().postPair(
          new TaggedPair(
              "SwitchMainTab",
              MineFragment.class.getSimpleName(),
              IntentNavigator.makePositionAndBundle(0,
                  IntentNavigator.makeQuickInquiryBundle(quick))));
    } else {
      ToastHelper.showToast(
          TextUtils.isEmpty(message) ?
              getString(R.string.submit) + getString(R.string.failed): message,
          Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onGroupsLoaded(String title, List<PickedImage> imageList) {
    appendImages(imageList);
  }

  @Override
  public void afterTextChanged(Editable s) { }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    int diseaseLength = s.toString().trim().length();
    if(diseaseLength > 10) {
      submitButton.setEnabled(true);
    } else {
      submitButton.setEnabled(false);
    }

    countText.setText("（" + diseaseLength + " / 500）");
  }

  @Override
  public void onStatus(int status) {
    if(7 == status) {
      DialogHelper.showProgress(this,
          "正在" + getString(R.string.submit) + getString(R.string.ing), false, false);
    }
  }

  @Override
  public void onListLoaded(int code, String msg, List<Patient> patientList) {
    Patient selfPatient = UserStore.findDefault(patientList);
    boolean valid = Validation.checkPersonInfoValid(selfPatient, personInfoRule).getFirst();
    showPatient(valid ? selfPatient : null);
  }

  /**
   * An out-of-range position changes nothing in the list. The loop adds the placeholder at most
   * once, only when it is missing and below the limit; deleting one of five images leaves four
   * plus a trailing placeholder.
   */
  private void removeImage(int position) {
    if(position >= 0 && position < imageList.size()) {
      imageList.remove(position);
    }

    while(!imageList.contains(InquiryImageAdapter.ADD_IMAGE)
          && imageList.size() < maxImageCount) {
      imageList.add(InquiryImageAdapter.ADD_IMAGE);
    }

    imageAdapter.notifyDataSetChanged();
  }

  /**
   * Accepts a pick only when exactly one patient arrives; null, empty or multiple picks are
   * ignored.
   */
  private SingleListener patientPickedListener = new SingleListener<List<Patient>>() {
    @Override
    public void onEvent(List<Patient> patientList) {
      if(null == patientList || patientList.size() != 1) {
        return;
      }

      selectedPatient = patientList.get(0);
      showPatient(selectedPatient);
    }
  };

  /**
   * Replaces the selected patient with the updated copy when the ids match, so edits made
   * elsewhere show on the button; other patients and the Integer and String arguments are ignored.
   */
  private TripleListener<Integer, String, Patient> personInfoChangedListener
      = new TripleListener<Integer, String, Patient>() {
    @Override
    public void onEvent(Integer integer, String s, Patient patient) {
      if(null == patient) {
        return;
      }

      if(null != selectedPatient && selectedPatient.getId() == patient.getId()) {
        selectedPatient = patient;
        showPatient(selectedPatient);
      }
    }
  };

  @Override
  protected void initViews() {
    findViewById(R.id.ac_back_btn).setOnClickListener(this);

    submitButton = (Button) findViewById(R.id.ac_create_quick_inquiry_submit_btn);
    submitButton.setOnClickListener(this);
    // Stays disabled until onTextChanged sees more than 10 trimmed characters.
    submitButton.setEnabled(false);

    refreshLayout = (RefreshLayout) findViewById(R.id.ac_create_quick_inquiry_refresh_layout);
    // Pull-to-refresh is off; the layout only provides over-scroll dragging.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setEnableOverScrollDrag(true);

    patientButton = (Button) findViewById(R.id.ac_create_quick_inquiry_patient_btn);
    patientButton.setHint(
        getString(R.string.please)
            + getString(R.string.select)
            + getString(R.string.patient));
    patientButton.setOnClickListener(this);

    // The divider view is hidden on Lollipop and later and shown on earlier versions.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.ac_create_quick_inquiry_patient_divider_tv).setVisibility(View.GONE);
    } else {
      findViewById(R.id.ac_create_quick_inquiry_patient_divider_tv).setVisibility(View.VISIBLE);
    }

    diseaseEditText = (EditText) findViewById(R.id.ac_create_quick_inquiry_disease_description_et);
    diseaseEditText.addTextChangedListener(this);

    countText = (TextView) findViewById(R.id.ac_create_quick_inquiry_disease_description_count_tv);
    countText.setText("（0 / 500）");

    imageGridView = (UnScrollGridView) findViewById(R.id.ac_create_quick_inquiry_add_image_gv);
    initImageAdapter();

    // Runs after every view is bound because it sets the title and starts the presenter's loading.
    initFromIntent(getIntent());
  }

  @Override
  protected SwipeBackActivity getActivity() {
    return this;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result is forwarded unchanged to the presenter after the base class handles it.
    super.onActivityResult(requestCode, resultCode, data);
    ((QuickInquiryPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(R.id.ac_back_btn == id) {
      onBackPressed();
    } else if(R.id.ac_create_quick_inquiry_submit_btn == id) {
      // The trimmed text and the images without the placeholder are what get validated and sent.
      submitInquiry(selectedPatient,
          diseaseEditText.getText().toString().trim(),
          getPickedImages());
    } else if(R.id.ac_create_quick_inquiry_patient_btn == id) {
      IntentNavigator.openPersonList(this,
          21,
          getString(R.string.patient),
          personInfoRule,
          null,
          null);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The PersonPicked subscription is declared with the raw List class, so the listener receives
    // an unchecked list; both subscriptions are removed in onDestroy.
    EventBus.getInstance().registerSingle(
        new SingleSubscription(
            "PersonPicked",
            List.class,
            patientPickedListener
        )
    );

    EventBus.getInstance().registerTriple(
        new TripleSubscription(
          "PersonInfoChanged",
            Integer.class,
            String.class,
            Patient.class,
            personInfoChangedListener));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_create_quick_inquiry);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregisterSingle(patientPickedListener);
    EventBus.getInstance().unregisterTriple(personInfoChangedListener);
  }

  private void initFromIntent(Intent intent) {
    if(null == intent) {
      finish();
      return;
    }

    TextView titleTextView = (TextView) findViewById(R.id.ac_create_quick_inquiry_title_tv);
    titleTextView.setText(intent.getStringExtra("Title"));

    ((QuickInquiryPresenter) presenter).setLoadingState(true, 1);
  }

  /**
   * The list starts with only the placeholder, so the grid first shows just the add cell.
   */
  private void initImageAdapter() {
    imageList = new ArrayList<>();
    imageList.add(InquiryImageAdapter.ADD_IMAGE);
    imageAdapter = new InquiryImageAdapter(this);
    imageGridView.setAdapter(imageAdapter);
  }

  /**
   * Skips the placeholder by reference comparison, not equals.
   */
  private int countPickedImages() {
    int count = 0;
    for(PickedImage pickedImage : imageList) {
      if(InquiryImageAdapter.ADD_IMAGE != pickedImage) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns a new list of real images in grid order, without the placeholder.
   */
  private ArrayList<PickedImage> getPickedImages() {
    ArrayList<PickedImage> images = new ArrayList<>();
    for(PickedImage pickedImage : imageList) {
      if(InquiryImageAdapter.ADD_IMAGE != pickedImage) {
        images.add(pickedImage);
      }
    }

    return images;
  }

  /**
   * Keeps grid order, so an index from indexOfPath on this list matches the image's place among
   * the real images.
   */
  private ArrayList<String> getPickedImagePaths() {
    ArrayList<String> imagePathList = new ArrayList<>();
    for(PickedImage pickedImage : imageList) {
      if(InquiryImageAdapter.ADD_IMAGE != pickedImage) {
        imagePathList.add(pickedImage.getPath());
      }
    }
    return imagePathList;
  }

  @Override
  protected Releasable createPresenter() {
    return newInquiryPresenter();
  }

  protected QuickInquiryPresenter newInquiryPresenter() {
    // Passes this activity for all four constructor arguments.
    return new QuickInquiryPresenter(this, this, this, this);
  }

  /**
   * Holds the activity only through a WeakReference so the adapter does not keep it reachable.
   * Every callback returns null, 0 or nothing once the activity is gone or finishing.
   */
  static final class InquiryImageAdapter extends ImageGridAdapter {

    public InquiryImageAdapter(Ac_CreateQuickInquiry activity) {
      super(activity);
      inquiryRef = new WeakReference<>(activity);
    }

    private final WeakReference<Ac_CreateQuickInquiry> inquiryRef;

    @Override
    public PickedImage getImage(int position) {
      Ac_CreateQuickInquiry activity = inquiryRef.get();
      if(null == activity || activity.isFinishing()) {
          return null;
      }

      // The position indexes imageList directly, the placeholder included.
      return activity.imageList.get(position);
    }

    @Override
    protected void onAddClick() {
      Ac_CreateQuickInquiry activity = inquiryRef.get();
      if(null == activity || activity.isFinishing()) {
        return;
      }

      ((QuickInquiryPresenter) activity.presenter).sendMessage(
          null,
          2003,
          activity.maxImageCount - activity.countPickedImages(),
          activity.getString(R.string.confirm),
          AppConfig.storagePath + "/gardedor/app/image");
    }

    @Override
    protected void onImageClick(PickedImage image) {
      Ac_CreateQuickInquiry activity = inquiryRef.get();
      if(null == activity || activity.isFinishing()) {
        return;
      }

      ArrayList<String> imagePathList = activity.getPickedImagePaths();
      IntentNavigator.openImagePreview(activity,
          imagePathList, activity.indexOfPath(imagePathList, image.getPath()));
    }

    @Override
    protected void onDeleteClick(int position) {
      Ac_CreateQuickInquiry activity = inquiryRef.get();
      if(null == activity || activity.isFinishing()) {
        return;
      }

      activity.removeImage(position);
    }

    @Override
    public int getCount() {
      Ac_CreateQuickInquiry activity = inquiryRef.get();
      if(null == activity || activity.isFinishing()) {
        return 0;
      }
      return activity.imageList.size();
    }

    @Override
    public Object getItem(int position) {
      return getImage(position);
    }

    @Override
    public long getItemId(int position) {
      PickedImage image = getImage(position);
      return null == image ? 0L : image.hashCode();
    }
  }
}
