/*
 * Runs the screen for adding or editing one patient record: it reads a mode code, the patient and
 * a check rule from the launching intent, then auto-refreshes to load the relationship list
 * through the presenter. When that list arrives, every field is filled from the shared `person`
 * object, and each edit writes straight back into that same object. Saving validates `person`
 * against `checkRule` and calls either the presenter's edit or add method depending on the mode.
 * Results come back through presenter callbacks (`onListLoaded`, `onGroupsLoaded`, `onStatus`) and
 * through two event-bus listeners. These listeners are registered in `onCreate` and removed in
 * `onDestroy`.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.valsafen.apphelp.simpleui.ClearEditText;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.OnNestScrollView;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.options.AnswerType;
import com.gardedor.define.bean.OccupationNode;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.bean.Relationship;
import com.gardedor.define.bean.SortableItem;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ListView2;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.person.PersonEditComposite;
import com.quarinix.app.person.PersonEditView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑就诊人(包括新增)
 */

public final class Ac_PersonInfo extends SwipeBackPresenterActivity<PersonEditComposite> implements ListView2<Relationship>, GroupListView, PersonEditView, OnRefreshListener {

    private final String tag = Ac_PersonInfo.class.getSimpleName();
    /**
     * Used both as the tag passed to `presenter.uploadData` for the front photo and as the key
     * `onGroupsLoaded` matches to know which side the returned images belong to; the two keys must
     * stay distinct.
     */
    private final String idCardFrontKey = "IdCardFront";
    private final String idCardBackKey = "IdCardBack";

    // 上个页面传入的类型
    private int type = -1;
    // intent中的person信息，编辑患者
    private Patient person;
    // intent中的规则检查信息
    private PersonInfoCheckRule checkRule;

    // 监听下拉刷新操作
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    // 主体布局
    private OnNestScrollView mainLayout;
    // 保存按钮
    private Button saveButton;

    private ClearEditText nameEditText;
    // 与本人的关系
    private LinearLayout relationshipLayout;
    private TextView relationshipDivider;
    private TextView relationshipTextView;
    private CheckedTextView socialSecurityYesView;
    private CheckedTextView socialSecurityNoView;
    private ClearEditText idCardEditText;
    private SimpleDraweeView idCardFrontImage;
    private SimpleDraweeView idCardBackImage;
    private ImageButton idCardFrontDeleteButton;
    private ImageButton idCardBackDeleteButton;
    private TextView idCardFrontTipView;
    private TextView idCardBackTipView;
    private TextView genderTextView;
    private TextView birthTextView;
    private ClearEditText phoneEditText;
    private TextView marriedTextView;
    private TextView occupationTextView;

    // 获取的服务器列表
    private List<Relationship> relationships = new ArrayList<>();

    /**
     * Fills every view from the patient, then attaches the ID-card watcher; attaching it after
     * `showIdCard` means the initial `setText` does not re-derive and overwrite the stored
     * birthday and gender.
     */
    private void bindPerson(Patient person){
        showName(person);
        showRelationship(person);
        showSocialSecurity(person);
        showIdCard(person);
        showIdCardFront(person);
        showIdCardBack(person);
        showGender(person);
        showBirthday(person);
        showPhone(person);
        showMarried(person);
        showOccupation(person);
        idCardEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher captures the method parameter, not the field, so it keeps writing to
                // the object passed in at bind time.
                if (person == null) {
                    return;
                }

                String idcard = s.toString().trim();
                person.setIdcard(idcard);
                // Birthday and gender are derived only once the whole value passes `checkIdCard`;
                // partial input only updates the stored number.
                if (!Validator.checkIdCard(idcard).first()) {
                    return;
                }
                // Characters 7 to 14 are read as yyyyMMdd, e.g. a value whose characters 7–14 are
                // 19900307 sets the birthday to "19900307"; an invalid date leaves the birthday
                // untouched but gender is still derived.
                if (Validator.checkBirthDate(idcard.substring(6, 14)).first()) {
                    String year = idcard.substring(6, 10);
                    String month = idcard.substring(10, 12);
                    String day = idcard.substring(12, 14);
                    person.setBirthday(year + month + day);
                    showBirthday(person);
                }
                // Parity of the 17th character picks the gender: 3 is odd, giving MALE; 4 is even,
                // giving FEMALE.
                int gender = Integer.valueOf(idcard.substring(16, 17)) % 2 == 1 ?
                        BizEnums.Gender.MALE.getCode() :
                        BizEnums.Gender.FEMALE.getCode();
                person.setGender(gender);
                showGender(person);
            }
        });
    }

    /**
     * Shared by front and back photos: an empty path shows the add placeholder and the tip, hides
     * the delete button and detaches its listener. A non-empty path shows the delete button, wired
     * to `onClick`, and loads the URL built from the path.
     */
    private void showIdCardImage(String imagePath, SimpleDraweeView imageView, ImageButton deleteButton, TextView tipView) {
        if(TextUtils.isEmpty(imagePath)) {
            imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_add_gray);
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(null);
            tipView.setVisibility(View.VISIBLE);
            // Passing the empty path clears any previously shown photo, so a deleted image
            // disappears instead of lingering over the placeholder.
            imageView.setImageURI(imagePath);
        } else {
            imageView.getHierarchy().setPlaceholderImage(R.mipmap.img_place_holder_default);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
            tipView.setVisibility(View.GONE);
            imageView.setImageURI(ImageLoadHelper.buildImageUrl(imagePath));
        }
    }
    
    private void showName(Patient person) {
        if (person == null) {
            return;
        }
        nameEditText.setText(person.getName());
    }
    
    /**
     * Must run after all views are bound, since it writes the title and triggers `autoRefresh` on
     * `refreshLayout`. Codes 31 and 32 require a patient in "Info", 33 starts from an empty
     * `Patient`, and any other code finishes the screen.
     */
    private void readIntent(Intent intent) {

        if (null == intent) {
            ToastHelper.showToast("intent empty!", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        type = intent.getIntExtra("Type", -1);
        String title = intent.getStringExtra("Title");
        TextView titleView = (TextView)findViewById(R.id.ac_person_info_title_tv);
        titleView.setText(title);

        switch (type) {
            case 31:
            case 32:
                person = intent.getParcelableExtra("Info");
                if (null == person) {
                    ToastHelper.showToast("person json error!", Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                break;
            case 33:
                person = new Patient();
                break;
            default:
                ToastHelper.showToast("type error!", Toast.LENGTH_SHORT);
                finish();
                return;
        }

        checkRule = intent.getParcelableExtra("SubInfo1");
        if (null == checkRule) {
            ToastHelper.showToast("check json error!", Toast.LENGTH_SHORT);
            finish();
        }

        // Starts the load that leads through `onRefresh` to `presenter.loadData` and finally to
        // `onListLoaded`, which is where the fields are first bound.
        refreshLayout.autoRefresh();
    }

    /**
     * Visibility is set twice: first by the mode (31 hides the row), then, when a patient exists,
     * by its `isdefault` value (2 hides the row). With a non-null patient the second block decides
     * the final state.
     */
    private void showRelationship(Patient person) {
        if (31 == type) {
            relationshipLayout.setEnabled(false);
            relationshipLayout.setOnClickListener(null);
            // 不显示这一栏
            relationshipLayout.setVisibility(View.GONE);
            relationshipDivider.setVisibility(View.GONE);
        } else {
            relationshipLayout.setEnabled(true);
            relationshipLayout.setOnClickListener(this);
            relationshipLayout.setVisibility(View.VISIBLE);
            relationshipDivider.setVisibility(View.VISIBLE);
        }

        if (person == null) {
            return;
        }

        if (2 == person.getIsdefault()) {
            relationshipLayout.setEnabled(false);
            relationshipLayout.setOnClickListener(null);
            // 不显示这一栏
            relationshipLayout.setVisibility(View.GONE);
            relationshipDivider.setVisibility(View.GONE);
        } else {
            relationshipLayout.setEnabled(true);
            relationshipLayout.setOnClickListener(this);
            relationshipLayout.setVisibility(View.VISIBLE);
            relationshipDivider.setVisibility(View.VISIBLE);
        }

        // A missing relationship leaves whatever text or hint is already shown.
        if (person.getRelationship() == null) {
            return;
        }
        relationshipTextView.setText(person.getRelationship().getName());
    }

    private void showSocialSecurity(Patient person) {
        if (person == null) {
            return;
        }

        // Flag 2 checks Yes and unchecks No; flag 1 checks No and unchecks Yes, returning early to
        // skip the final uncheck. Any other value, such as 0, leaves both unchecked.
        if (2 == person.getSocialSecurityFlag()) {
            socialSecurityYesView.setChecked(true);
        } else if (1 == person.getSocialSecurityFlag()) {
            socialSecurityYesView.setChecked(false);
            socialSecurityNoView.setChecked(true);
            return;
        } else {
            socialSecurityYesView.setChecked(false);
        }
        socialSecurityNoView.setChecked(false);
    }

    private void showIdCard(Patient person) {
        if (person == null) {
            return;
        }
        idCardEditText.setText(person.getIdcard());
    }

    private void showIdCardFront(Patient person) {
        if (person == null) {
            return;
        }
        showIdCardImage(person.getIdcardUrlF(), idCardFrontImage, idCardFrontDeleteButton, idCardFrontTipView);
    }

    private void showIdCardBack(Patient person) {
        if (person == null) {
            return;
        }
        showIdCardImage(person.getIdcardUrlB(), idCardBackImage, idCardBackDeleteButton, idCardBackTipView);
    }

    private void showGender(Patient person) {
        if (person == null) {
            return;
        }
        genderTextView.setText(BizEnums.Gender.getLabelByCode(person.getGender()));
    }

    private void showBirthday(Patient person) {
        if (person == null) {
            return;
        }
        birthTextView.setText(BizEnums.DateFormatter.formatDate(person.getBirthday(), person.getBirthday()));
    }

    /**
     * Like `showRelationship`, editability is decided first by the mode and then overridden by
     * `isdefault` when a patient exists; `isdefault` 2 locks the phone field.
     */
    private void showPhone(Patient person) {
        if (31 == type) {
            phoneEditText.setEnabled(false);
        } else {
            phoneEditText.setEnabled(true);
        }

        if (person == null) {
            return;
        }

        if (2 == person.getIsdefault()) {
            phoneEditText.setEnabled(false);
        } else {
            phoneEditText.setEnabled(true);
        }

        phoneEditText.setText(person.getPhone());
    }

    private void showMarried(Patient person) {
        if (person == null) {
            return;
        }
        marriedTextView.setText(BizEnums.MaritalStatus.getLabelByCode(person.getMarried()));
    }

    private void showOccupation(Patient person) {
        if (person == null || person.getOccupation() == null) {
            return;
        }
        occupationTextView.setText(person.getOccupation().getName());
    }

    /**
     * Nothing reaches the presenter unless `Validation.checkPersonInfoValid` passes, and its
     * message is toasted on failure. Modes 31 and 32 edit and 33 adds; `readIntent` has already
     * finished the screen for any other mode.
     */
    private void save() {

        Pair<Boolean, String> pair = Validation.checkPersonInfoValid(person, checkRule);
        if (!pair.first()) {
            ToastHelper.showToast(pair.second(), Toast.LENGTH_SHORT);
            return;
        }

        switch (type) {
            case 31:
            case 32:
                presenter.editPerson(person);
                break;
            case 33:
                presenter.addPerson(person);
                break;
        }
    }

    @Override
    public void onListLoaded(int what, String msg, List<Relationship> list) {
        refreshLayout.finishRefresh();
        switch (what) {
            case 0:
                if(list != null && list.size() > 0) {
                    relationships.clear();
                    relationships.addAll(list);
                }
                bindPerson(person);
                mainLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
                // Pull-to-refresh is turned off after the first success, so `bindPerson` (and its
                // watcher registration) is reached through this path only once per successful
                // load.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableOverScrollDrag(true);
                saveButton.setVisibility(View.VISIBLE);
                break;
            default:
                if (TextUtils.isEmpty(msg)) {
                    // Falls back to the "load" and "failed" strings joined together when the
                    // presenter gives no message.
                    msg = getString(R.string.load) + getString(R.string.failed);
                }
                EmptyViewHelper.showTip((FrameLayout)findViewById(R.id.tip_layout_in_ac), true, msg);
                break;
        }
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Pull-to-refresh, and the initial `autoRefresh`, reload only the relationship list; the
        // patient itself comes from the intent.
        presenter.loadData(0, Relationship.class);
    }

    @Override
    public void onGroupsLoaded(String tag, List<PickedImage> images) {
        if (idCardFrontKey.equals(tag)) {
            if(images.size() > 0) {
                person.setIdcardUrlF(images.get(0).getPath());
                showIdCardFront(person);
            }
        } else if (idCardBackKey.equals(tag)) {
            if(images.size() > 0) {
                person.setIdcardUrlB(images.get(0).getPath());
                showIdCardBack(person);
            }
        }
    }

    @Override
    public void onStatus(int what) {
        // 200 hides the save button. 8 and 9 show a non-cancellable saving dialog, which
        // `personInfoChangedListener` dismisses when the save result arrives.
        switch (what){
            case 200:
                saveButton.setVisibility(View.GONE);
                break;
            case 8:
            case 9:
                SingleChoiceDialog.showProgress(this, getString(R.string.saving), false, false);
                break;
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {

        // 返回
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        // 保存按钮
        saveButton = (Button)findViewById(R.id.ac_person_info_save_btn);
        saveButton.setOnClickListener(this);
        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout)findViewById(R.id.ac_person_info_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        mainLayout = (OnNestScrollView) findViewById(R.id.ac_person_info_main_layout);

        // Hints are built by concatenation, e.g. `input` plus the name string for the name field.
        String please = getString(R.string.please);
        String input = please + getString(R.string.input);
        String select = please + getString(R.string.select);

        nameEditText = (ClearEditText)findViewById(R.id.ac_person_info_name_et);
        nameEditText.setHint(input + getString(R.string.name));
        // Copies each trimmed change into `person`; it is attached before `person` is bound, so
        // `showName`'s `setText` also passes through here.
        nameEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != person) {
                    person.setName(s.toString().trim());
                }
            }
        });

        relationshipLayout = (LinearLayout)findViewById(R.id.ac_person_info_relationship_layout);
        relationshipDivider = (TextView)findViewById(R.id.ac_person_info_relationship_divider_tv);
        TextView relationDescView = (TextView)findViewById(R.id.ac_person_info_relationship_description_tv);
        relationDescView.setText("与" + getString(R.string.self) + getString(R.string.relationship));
        relationshipTextView = (TextView)findViewById(R.id.ac_person_info_relationship_tv);
        relationshipTextView.setHint(select + getString(R.string.relationship));

        socialSecurityYesView = (CheckedTextView)findViewById(R.id.ac_person_info_social_security_flag_yes_ctv);
        socialSecurityYesView.setOnClickListener(this);
        socialSecurityNoView = (CheckedTextView)findViewById(R.id.ac_person_info_social_security_flag_no_ctv);
        socialSecurityNoView.setOnClickListener(this);

        idCardEditText = (ClearEditText)findViewById(R.id.ac_person_info_id_card_et);
        idCardEditText.setHint(input + getString(R.string.id_card));
        idCardFrontImage = (SimpleDraweeView)findViewById(R.id.ac_person_info_id_card_front_iv);
        idCardFrontImage.setOnClickListener(this);
        idCardFrontTipView = (TextView)findViewById(R.id.ac_person_info_id_card_front_tip_tv);
        idCardFrontDeleteButton = (ImageButton)findViewById(R.id.ac_person_info_id_card_front_delete_btn);
        idCardBackImage = (SimpleDraweeView)findViewById(R.id.ac_person_info_id_card_back_iv);
        idCardBackImage.setOnClickListener(this);
        idCardBackTipView = (TextView)findViewById(R.id.ac_person_info_id_card_back_tip_tv);
        idCardBackDeleteButton = (ImageButton)findViewById(R.id.ac_person_info_id_card_back_delete_btn);

        findViewById(R.id.ac_person_info_gender_layout).setOnClickListener(this);
        genderTextView = (TextView)findViewById(R.id.ac_person_info_gender_tv);
        genderTextView.setHint(select + getString(R.string.gender));

        findViewById(R.id.ac_person_info_birth_layout).setOnClickListener(this);
        birthTextView = (TextView)findViewById(R.id.ac_person_info_birth_tv);
        birthTextView.setHint(select + getString(R.string.birth));

        // 手机号
        phoneEditText = (ClearEditText)findViewById(R.id.ac_person_info_phone_et);
        phoneEditText.setHint(input + getString(R.string.phone));
        phoneEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(person != null) {
                    person.setPhone(s.toString().trim());
                }
            }
        });

        findViewById(R.id.ac_person_info_married_layout).setOnClickListener(this);
        marriedTextView = (TextView)findViewById(R.id.ac_person_info_married_tv);
        marriedTextView.setHint(select + getString(R.string.married));

        findViewById(R.id.ac_person_info_occupation_layout).setOnClickListener(this);
        occupationTextView = (TextView)findViewById(R.id.ac_person_info_occupation_tv);
        occupationTextView.setHint(select + getString(R.string.occupation));

        // Must stay last: it can finish the activity and it starts the refresh that binds data
        // into the views above.
        readIntent(getIntent());
    }

    @Override
    protected PersonEditComposite createPresenter() {
        // This activity serves as all four view callbacks the presenter needs, since it implements
        // the list, group, edit-view and refresh roles.
        return new PersonEditComposite<>(this, this, this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after base handling so the presenter sees results of screens opened on its
        // behalf.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.ac_back_btn == viewId) {                               // 返回
            onBackPressed();
            return;
        } else if (R.id.ac_person_info_save_btn == viewId) {
            save();
            return;
        } else if (R.id.ac_person_info_relationship_layout == viewId) {
            SingleChoiceDialog.showSingleChoiceDialog(this,
                    getString(R.string.please) + getString(R.string.select) + getString(R.string.relationship),
                    relationships,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen `Relationship` is copied field by field into a
                            // `SortableItem`, the type `Patient` stores, so the patient never
                            // shares the list's object.
                            SortableItem rel = new SortableItem();
                            Relationship relationship = relationships.get(position);
                            rel.setId(relationship.getId());
                            rel.setExtId(relationship.getExtId());
                            rel.setName(relationship.getName());
                            person.setRelationship(rel);
                            showRelationship(person);
                        }
                    });
        } else if (R.id.ac_person_info_social_security_flag_yes_ctv == viewId) {
            // Yes is stored as 2 and No as 1, matching the codes `showSocialSecurity` reads back.
            person.setSocialSecurityFlag(2);
            showSocialSecurity(person);
            return;
        } else if (R.id.ac_person_info_social_security_flag_no_ctv == viewId) {
            person.setSocialSecurityFlag(1);
            showSocialSecurity(person);
            return;
        } else if (R.id.ac_person_info_id_card_front_iv == viewId) {
            // 上传照片
            if (TextUtils.isEmpty(person.getIdcardUrlF())) {
                // With no front photo yet, tapping starts picking and uploading under the front
                // key; the result returns through `onGroupsLoaded`.
                presenter.uploadData(idCardFrontKey, 2002, 0,
                        getString(R.string.confirm),
                        AppConfig.storagePath + "/gardedor/app/image");
            } else {
                //有照片
                ArrayList<String> images = new ArrayList<>();
                images.add(person.getIdcardUrlF());
                if (!TextUtils.isEmpty(person.getIdcardUrlB())) {
                    images.add(person.getIdcardUrlB());
                }
                IntentNavigator.openImagePreview(this, images, 0);
            }
            return;
        } else if (R.id.ac_person_info_id_card_front_delete_btn == viewId) {
            person.setIdcardUrlF("");
            showIdCardFront(person);
            return;
        } else if (R.id.ac_person_info_id_card_back_iv == viewId) {
            // 上传照片
            if (TextUtils.isEmpty(person.getIdcardUrlB())) {
                presenter.uploadData(idCardBackKey, 2002, 0,
                        getString(R.string.confirm),
                        AppConfig.storagePath + "/gardedor/app/image");
            } else {
                // 有照片
                ArrayList<String> images = new ArrayList<>();
                if (!TextUtils.isEmpty(person.getIdcardUrlF())) {
                    images.add(person.getIdcardUrlF());
                }
                images.add(person.getIdcardUrlB());
                IntentNavigator.openImagePreview(this, images, images.size() - 1);
            }
            return;
        } else if (R.id.ac_person_info_id_card_back_delete_btn == viewId){
            person.setIdcardUrlB("");
            showIdCardBack(person);
            return;
        } else if (R.id.ac_person_info_gender_layout == viewId) {
            final List<AnswerType.Option> genders = AnswerType.getGenderOptions();
            SingleChoiceDialog.showSingleChoiceDialog(this,
                    getString(R.string.please) + getString(R.string.select) + getString(R.string.gender),
                    genders, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int gender = genders.get(position).getCode();
                            person.setGender(gender);
                            showGender(person);
                        }
                    });
            return;
        } else if (R.id.ac_person_info_birth_layout == viewId) {
            // 检查格式是不是yyyyMMdd
            String birth = person.getBirthday();
            // Date-picker defaults come from the stored birthday only if it is a valid yyyyMMdd,
            // e.g. "19900307" gives 1990, 3, 7; otherwise all three are -1.
            boolean birthValid = Validator.checkBirthDate(birth).first();
            int year = birthValid ? Integer.valueOf(birth.substring(0, 4)) : -1;
            int monthOfYear = birthValid ? Integer.valueOf(birth.substring(4, 6)) : -1;
            int dayOfMonth = birthValid ? Integer.valueOf(birth.substring(6)) : -1;
            SingleChoiceDialog.showDatePicker(year, monthOfYear, dayOfMonth, this, new DialogHelper.DateSelectListener() {

                @Override
                public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {}

                @Override
                public void onInvalidDate(String msg) {
                    ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
                }

                @Override
                public void onDateFormatted(String y, String m, String d) {
                    // 选择好了日期
                    person.setBirthday(y + m + d);
                    showBirthday(person);
                }
            }, getString(R.string.please) + getString(R.string.select) + getString(R.string.birth), -1L, System.currentTimeMillis());
            return;
        } else if (R.id.ac_person_info_married_layout == viewId) {
            final List<AnswerType.Option> maritals = AnswerType.getMaritalOptions();
            SingleChoiceDialog.showSingleChoiceDialog(this,
                    getString(R.string.please) + getString(R.string.select) + getString(R.string.married),
                    maritals, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int married = maritals.get(position).getCode();
                            person.setMarried(married);
                            showMarried(person);
                        }
                    });
            return;
        } else if (R.id.ac_person_info_occupation_layout == viewId) {
            // Passes the current occupation's id, or -1 when none is set. A pick is applied when
            // an "OccupationPicked" event reaches `occupationPickedListener`.
            IntentNavigator.openOccupationSelection(this, person.getOccupation() != null ? person.getOccupation().getId() : -1);
        }
    }

    // 职业选择返回
    private SingleListener<OccupationNode> occupationPickedListener = new SingleListener<OccupationNode>() {

        @Override
        public void onEvent(OccupationNode data) {

            if (person == null) {
                return;
            }
            if (data == null) {
                person.setOccupation(null);
            } else {
                SortableItem item = new SortableItem();
                item.setId(data.getId());
                item.setName(data.getName());
                item.setExtId(data.getExtId());
                person.setOccupation(item);
            }
            showOccupation(person);
        }
    };

    // 更新个人信息操作返回
    private TripleListener<Integer, String, Patient> personInfoChangedListener = new TripleListener<Integer, String, Patient>() {

        @Override
        public void onEvent(Integer what, String msg, Patient data) {
            SingleChoiceDialog.dismiss();
            switch (what) {
                case 0:
                    finish();
                    break;
                default:
                    ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both subscriptions are registered before `super.onCreate` and the layout are set up.
        final SingleSubscription<OccupationNode> occupationPickedSubscription =
                new SingleSubscription<>("OccupationPicked", OccupationNode.class, occupationPickedListener);
        EventBus.getInstance().registerSingle(occupationPickedSubscription);

        final TripleSubscription<Integer, String, Patient> personInfoChangedSubscription =
                new TripleSubscription<>("PersonInfoChanged", Integer.class, String.class, Patient.class, personInfoChangedListener);
        EventBus.getInstance().registerTriple(personInfoChangedSubscription);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_person_info);
    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed before teardown so it does not outlive the activity. The
        // listeners are unregistered by the same listener objects that were wrapped in the
        // subscriptions.
        SingleChoiceDialog.dismiss();
        super.onDestroy();
        EventBus.getInstance().unregisterSingle(occupationPickedListener);
        EventBus.getInstance().unregisterTriple(personInfoChangedListener);
    }
}
