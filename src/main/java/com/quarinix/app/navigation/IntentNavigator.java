/*
 * Builds the Intents and Bundles the app uses to move between its screens and to start its
 * background services, all as static methods keyed by a fixed set of extra names ("Title", "Type",
 * "Info", "SubInfo1", "SubInfo2", "Position", "Bundle", "BundleId"). Domain objects travel under
 * "Info" either as fastjson text or as the object itself, depending on the method, so a reader
 * must use the form its sender used. The make*Bundle methods tag a Bundle with an int under
 * "BundleId" and often nest another Bundle under "Bundle", giving a chain that the init, main,
 * login, list and history screens receive through their own "Bundle" extra. The get*Intent methods
 * return an intent for the caller to launch or reuse. The open* methods check their arguments,
 * show a short toast and return without launching when a required value is missing, and otherwise
 * hand the intent to the inherited startWithSlide or startWithFade. The start* methods launch
 * services through Context.startService.
 */
package com.quarinix.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.bean.User;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.PayDetail;
import com.gardedor.define.bean.FeeDetail;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.check.CreditCardInfoCheckRule;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.navigation.IntentHelper;
import com.quarinix.app.activity.Ac_About;
import com.quarinix.app.activity.Ac_ClaimApply;
import com.quarinix.app.activity.Ac_ClaimDetail;
import com.quarinix.app.activity.Ac_ClaimDutyDetail;
import com.quarinix.app.activity.Ac_ClaimFeeDetail;
import com.quarinix.app.activity.Ac_ClaimInfo;
import com.quarinix.app.activity.Ac_ClaimList;
import com.quarinix.app.activity.Ac_CreateQuickInquiry;
import com.quarinix.app.activity.Ac_CreateSevereInquiry;
import com.quarinix.app.activity.Ac_CreditCardInfo;
import com.quarinix.app.activity.Ac_CreditCardList;
import com.quarinix.app.activity.Ac_CustomServiceHistory;
import com.quarinix.app.activity.Ac_CustomServiceMessage;
import com.quarinix.app.activity.Ac_CustomServiceNewProblem;
import com.quarinix.app.activity.Ac_DoctorInfo;
import com.quarinix.app.activity.Ac_EnterpriseFirstLogin;
import com.quarinix.app.activity.Ac_HospitalSearch;
import com.quarinix.app.activity.Ac_Init;
import com.quarinix.app.activity.Ac_InquiryHistory;
import com.quarinix.app.activity.Ac_InsuranceProductDetail;
import com.quarinix.app.activity.Ac_InsuranceProductMall;
import com.quarinix.app.activity.Ac_InsuranceProductPurchase;
import com.quarinix.app.activity.Ac_InsuranceTopicList;
import com.quarinix.app.activity.Ac_Login;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.Ac_Map;
import com.quarinix.app.activity.Ac_ModifyPassword;
import com.quarinix.app.activity.Ac_NearbyPharmacy;
import com.quarinix.app.activity.Ac_NoteList;
import com.quarinix.app.activity.Ac_OrderList;
import com.quarinix.app.activity.Ac_PDFBrowse;
import com.quarinix.app.activity.Ac_Pay;
import com.quarinix.app.activity.Ac_PersonInfo;
import com.quarinix.app.activity.Ac_PersonList;
import com.quarinix.app.activity.Ac_PolicyGroupInfo;
import com.quarinix.app.activity.Ac_PolicyIndividualInfo;
import com.quarinix.app.activity.Ac_PolicyList;
import com.quarinix.app.activity.Ac_Questionnaire;
import com.quarinix.app.activity.Ac_QuickInquiryMessage;
import com.quarinix.app.activity.Ac_ResetPassword;
import com.quarinix.app.activity.Ac_SevereInquiryMessage;
import com.quarinix.app.activity.Ac_VIP;
import com.quarinix.app.activity.Ac_VIPPurchase;
import com.quarinix.app.activity.Ac_WebBrowse;
import com.quarinix.app.service.Sv_JPushRegister;
import com.quarinix.app.service.Sv_PushProcessClaimResult;
import com.quarinix.app.service.Sv_PushProcessCustomService;
import com.quarinix.app.service.Sv_PushProcessQuickInquiry;
import com.quarinix.app.service.Sv_PushProcessSevereInquiry;
import com.quarinix.app.service.Sv_UploadCrashFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IntentNavigator extends IntentHelper {

  /**
   * The bundle is wrapped under "Bundle" even when it is null; openInitActivity launches this
   * intent with a plain startActivity.
   */
  public static final Intent getInitIntent(Context context, Bundle bundle) {
    Intent intent = new Intent(context, Ac_Init.class);
    intent.putExtra("Bundle", bundle);
    return intent;
  }

  /**
   * The target goes under "Position" as a String, while makePositionBundle and openInquiryHistory
   * put an int under that same key. info is put under "SubInfo1" even when null, but "Bundle" is
   * added only when bundle is non-null.
   */
  public static final Intent getMainIntent(Context context, String url, Bundle info, Bundle bundle) {
    Intent intent = new Intent(context, Ac_Main.class);
    intent.putExtra("Position", url);
    intent.putExtra("SubInfo1", info);
    if (bundle != null) {
      intent.putExtra("Bundle", bundle);
    }
    return intent;
  }

  /**
   * Returns null instead of an intent when bundleId is 62 and claim is null, after a toast, so
   * callers must check before starting it. For any other id a null claim just leaves "Info" unset.
   * Example: id 62 with no claim gives a toast and null, while id 61 with no claim gives an intent
   * with only "Title" and "Type".
   */
  public static final <Ac extends BaseActivity> Intent getClaimApplyIntent(Ac ac, String title, int bundleId, Claim claim) {
    if (62 == bundleId && claim == null) {
      ToastHelper.showToast("Error: claim info dismiss!", Toast.LENGTH_SHORT);
      return null;
    }

    Intent intent = new Intent(ac, Ac_ClaimApply.class);
    intent.putExtra("Title", title);
    intent.putExtra("Type", bundleId);
    if (claim != null) {
      intent.putExtra("Info", JSON.toJSONString(claim));
    }
    return intent;
  }

  /**
   * A tag with no payload: the bundle holds only "BundleId" 31.
   */
  public static final Bundle makeBundleId31() {
    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 31);
    return bundle;
  }

  /**
   * Unlike the other builders, this sets no "BundleId", only an int "Position".
   */
  public static final Bundle makePositionBundle(int position) {
    Bundle bundle = new Bundle();
    bundle.putInt("Position", position);
    return bundle;
  }

  /**
   * Tags the result 11 and nests the given bundle, which may be null, under "Bundle" so a receiver
   * can unwrap the chain one level at a time.
   */
  public static final Bundle makePositionAndBundle(int position, Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 11);
    b.putInt("Position", position);
    b.putBundle("Bundle", bundle);
    return b;
  }

  /**
   * Tag 41 around a nested bundle, with no other payload.
   */
  public static final Bundle makeNestedBundle(Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 41);
    b.putBundle("Bundle", bundle);
    return b;
  }

  /**
   * A null inquiry gives a null bundle rather than an empty tagged one. Otherwise the inquiry is
   * stored as JSON text under "Info" with tag 12.
   */
  public static final Bundle makeQuickInquiryBundle(InquiryQuick info) {
    if (info == null) {
      return null;
    }

    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 12);
    bundle.putString("Info", JSON.toJSONString(info));
    return bundle;
  }

  /**
   * Same shape as the quick-inquiry bundle but tagged 13. makeSevereInfoBundle uses the same tag
   * with ready-made text instead of serialized JSON.
   */
  public static final Bundle makeSevereInquiryBundle(InquirySevere info) {
    if (info == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 13);
    bundle.putString("Info", JSON.toJSONString(info));
    return bundle;
  }

  /**
   * Tag 42, which makeBundleId42 also uses with a plain chat id under "Info", so a receiver of tag
   * 42 may get either form.
   */
  public static final Bundle makeServiceChatBundle(ServiceChat info) {
    if (info == null) {
      return null;
    }

    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 42);
    bundle.putString("Info", JSON.toJSONString(info));
    return bundle;
  }

  /**
   * Uses tag 12 like makeQuickInquiryBundle but stores the string exactly as given. A null or
   * empty string gives null.
   */
  public static final Bundle makeInfoBundle(String info) {
    if (TextUtils.isEmpty(info)) {
      return null;
    }

    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 12);
    bundle.putString("Info", info);
    return bundle;
  }

  /**
   * Tag 22 with a title and an int id, the same two extras openQuestionnaire puts straight onto
   * its intent.
   */
  public static final Bundle makeTitleIdBundle(String title, int id) {
    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 22);
    bundle.putString("Title", title);
    bundle.putInt("Id", id);
    return bundle;
  }

  /**
   * Tag 21 with a title and a nested bundle, which may be null.
   */
  public static final Bundle makeTitleBundle(String title, Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 21);
    b.putString("Title", title);
    b.putBundle("Bundle", bundle);
    return b;
  }

  /**
   * Tag 3 with the three keys getMainIntent puts on an intent (String "Position", "SubInfo1",
   * "Bundle"), so the bundle carries everything needed to rebuild that intent.
   */
  public static final Bundle makePositionWithBundles(String position, Bundle subInfo1, Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 3);
    b.putString("Position", position);
    b.putBundle("SubInfo1", subInfo1);
    b.putBundle("Bundle", bundle);
    return b;
  }

  /**
   * Tag 2 with the same three extras openLogin puts on its intent: "ShowTipDialog", "Tip" and the
   * nested "Bundle".
   */
  public static final Bundle makeTipBundle(boolean showTipDialog, String tip, Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 2);
    b.putBoolean("ShowTipDialog", showTipDialog);
    b.putString("Tip", tip);
    b.putBundle("Bundle", bundle);
    return b;
  }

  /**
   * Starts the service with no extras, so it must work from its own state.
   */
  public static final void startUploadCrashService(Context c) {
    Intent intent = new Intent(c, Sv_UploadCrashFile.class);
    c.startService(intent);
  }

  /**
   * Does nothing when info is null; otherwise the inquiry travels to the service as JSON text
   * under "Info", next to the title.
   */
  public static final void startQuickInquiryPush(Context c, String title, InquiryQuick info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(c, Sv_PushProcessQuickInquiry.class);
    intent.putExtra("Title", title);
    intent.putExtra("Info", JSON.toJSONString(info));
    c.startService(intent);
  }

  /**
   * Same flow as startQuickInquiryPush, aimed at the severe-inquiry service.
   */
  public static final void startSevereInquiryPush(Context c, String title, InquirySevere info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(c, Sv_PushProcessSevereInquiry.class);
    intent.putExtra("Title", title);
    intent.putExtra("Info", JSON.toJSONString(info));
    c.startService(intent);
  }

  /**
   * A null chat starts no service; otherwise the chat is serialized to JSON under "Info".
   */
  public static final void startCustomServicePush(Context c, String title, ServiceChat chat) {
    if (chat == null) {
      return;
    }

    Intent intent = new Intent(c, Sv_PushProcessCustomService.class);
    intent.putExtra("Title", title);
    intent.putExtra("Info", JSON.toJSONString(chat));
    c.startService(intent);
  }

  /**
   * There is no null check here: content is passed as given under "Info", already as text.
   */
  public static final void startClaimResultPush(Context c, String title, String content) {
    Intent intent = new Intent(c, Sv_PushProcessClaimResult.class);
    intent.putExtra("Title", title);
    intent.putExtra("Info", content);
    c.startService(intent);
  }

  /**
   * Opens a page bundled in the app's assets with needToken false and no config list.
   * openWebBrowseDefault supplies the photo folder.
   */
  public static final <Ac extends BaseActivity> void openPrivacyPolicy(Ac ac) {
    openWebBrowseDefault(ac, "file:///android_asset/private_policy/index.html", false, "法律声明和隐私条款", null);
  }

  /**
   * The type is stored as an int under "Position", and the bundle is stored even when null.
   */
  public static final <Ac extends BaseActivity> void openInquiryHistory(Ac ac, int type, Bundle bundle) {
    Intent intent = new Intent(ac, Ac_InquiryHistory.class);
    intent.putExtra("Position", type);
    intent.putExtra("Bundle", bundle);
    startWithSlide(ac, intent);
  }

  /**
   * Checks run after the intent is built but before anything starts, so a failed check leaves no
   * screen open. Types 31 and 32 need a patient, which is stored as the object itself. Other types
   * ignore patient. The rule is needed for every type and is stored as the object under
   * "SubInfo1", while the credit card methods store their rule as JSON. Example: type 31 with a
   * null patient gives a toast and returns.
   */
  public static final <Ac extends BaseActivity> void openPersonInfo(Ac ac, int type, String title, Patient patient, PersonInfoCheckRule rule) {
    Intent intent = new Intent(ac, Ac_PersonInfo.class);
    intent.putExtra("Type", type);
    intent.putExtra("Title", title);

    if (31 == type || 32 == type) {
      if (patient == null) {
        ToastHelper.showToast("person was null when type was 32", Toast.LENGTH_SHORT);
        return;
      }
      intent.putExtra("Info", patient);
    }

    if (rule == null) {
      ToastHelper.showToast("person info check rule was null!", Toast.LENGTH_SHORT);
      return;
    }

    intent.putExtra("SubInfo1", rule);
    startWithSlide(ac, intent);
  }

  /**
   * The rule is checked first, then serialized to JSON under "SubInfo1".
   */
  public static final <Ac extends BaseActivity> void openCreditCardList(Ac ac, int type, String title, CreditCardInfoCheckRule rule) {
    if (rule == null) {
      ToastHelper.showToast("credit card info check rule should not be null", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_CreditCardList.class);
    intent.putExtra("Type", type);
    intent.putExtra("Title", title);
    intent.putExtra("SubInfo1", JSON.toJSONString(rule));
    startWithSlide(ac, intent);
  }

  /**
   * Type 52 needs an account, and every type needs a rule. The type check comes first, so with
   * type 52 and both values null only the first toast appears. The account goes under "Info" as
   * JSON only when present.
   */
  public static final <Ac extends BaseActivity> void openCreditCardInfo(Ac ac, int type, String title, CreditCardInfoCheckRule rule, BankAccount info) {
    if (52 == type && info == null) {
      ToastHelper.showToast("credit card should not be null when type was update", Toast.LENGTH_SHORT);
      return;
    }

    if (rule == null) {
      ToastHelper.showToast("credit card info check rule should not be null", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_CreditCardInfo.class);
    intent.putExtra("Type", type);
    intent.putExtra("Title", title);
    intent.putExtra("SubInfo1", JSON.toJSONString(rule));
    if (info != null) {
      intent.putExtra("Info", JSON.toJSONString(info));
    }

    startWithSlide(ac, intent);
  }

  /**
   * bundleId is stored under "Type". The id list goes under "SubInfo2" only when it has at least
   * one element, so a receiver sees it missing rather than empty. The rule is stored as the object
   * itself.
   */
  public static final <Ac extends BaseActivity> void openPersonList(Ac ac, int bundleId, String title, PersonInfoCheckRule rule, ArrayList<Integer> list, Bundle bundle) {
    if (rule == null) {
      ToastHelper.showToast("check rule could not be null!", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_PersonList.class);
    intent.putExtra("Type", bundleId);
    intent.putExtra("Title", title);
    intent.putExtra("SubInfo1", rule);
    if (list != null && list.size() > 0) {
      intent.putIntegerArrayListExtra("SubInfo2", list);
    }
    intent.putExtra("Bundle", bundle);
    startWithSlide(ac, intent);
  }

  /**
   * The phone number is passed under "Info" as given, with no empty check.
   */
  public static final <Ac extends BaseActivity> void openResetPassword(Ac ac, int bundleId, String title, String phoneNum) {
    Intent intent = new Intent(ac, Ac_ResetPassword.class);
    intent.putExtra("Type", bundleId);
    intent.putExtra("Title", title);
    intent.putExtra("Info", phoneNum);
    startWithSlide(ac, intent);
  }

  /**
   * Starts with a plain startActivity rather than startWithSlide or startWithFade.
   */
  public static final <Ac extends BaseActivity> void openInitActivity(Ac ac, Bundle bundle) {
    ac.startActivity(getInitIntent(ac, bundle));
  }

  /**
   * The doctor is serialized to JSON. A null doctor gives a toast and no launch.
   */
  public static final <Ac extends BaseActivity> void openDoctorInfo(Ac ac, Doctor info) {
    if (info == null) {
      ToastHelper.showToast("doctor info was empty!", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_DoctorInfo.class);
    intent.putExtra("Info", JSON.toJSONString(info));
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openQuickInquiryMessage(Ac ac, InquiryQuick info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(ac, Ac_QuickInquiryMessage.class);
    // The inquiry object itself is stored under "Info" here, whereas startQuickInquiryPush stores
    // JSON.toJSONString(info). Whatever reads "Info" must match the form its caller used.
    intent.putExtra("Info", info);
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openSevereInquiryMessage(Ac ac, InquirySevere info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(ac, Ac_SevereInquiryMessage.class);
    // As with the quick inquiry, the object itself is stored here, not JSON.toJSONString(info).
    intent.putExtra("Info", info);
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openPay(Ac ac, OrderList info) {
    Intent intent = new Intent(ac, Ac_Pay.class);
    intent.putExtra("Info", JSON.toJSONString(info));
    startWithSlide(ac, intent);
  }

  /**
   * getCustomServiceMessageIntent only leaves "Info" unset for a null chat, so the screen still
   * opens in that case.
   */
  public static final <Ac extends BaseActivity> void openCustomServiceMessage(Ac ac, ServiceChat chat) {
    startWithSlide(ac, getCustomServiceMessageIntent(ac, chat));
  }

  /**
   * A null user stops with a toast. Otherwise the user travels as JSON.
   */
  public static final <Ac extends BaseActivity> void openEnterpriseFirstLogin(Ac ac, User info) {
    if (info == null) {
      ToastHelper.showToast("Error: user info dismiss! ", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_EnterpriseFirstLogin.class);
    intent.putExtra("Info", JSON.toJSONString(info));
    startWithSlide(ac, intent);
  }

  /**
   * Only policy types 1 and 3 are accepted here. Type 2 is what openPolicyGroupInfo accepts, so
   * calling this with a type 2 policy shows the type toast and opens nothing.
   */
  public static final <Ac extends BaseActivity> void openPolicyIndividualInfo(Ac ac, Policy policy) {
    if (policy == null) {
      ToastHelper.showToast("Error: policy info dismiss! ", Toast.LENGTH_SHORT);
      return;
    }

    if (1 != policy.getType() && 3 != policy.getType()) {
      ToastHelper.showToast("Error: policy type error! ", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_PolicyIndividualInfo.class);
    intent.putExtra("Info", JSON.toJSONString(policy));
    startWithSlide(ac, intent);
  }

  /**
   * A null product returns silently. The socialSecurity int is stored under "Position".
   */
  public static final <Ac extends BaseActivity> void openInsuranceProductPurchase(Ac ac, SaleProduct product, int socialSecurity) {
    if (product == null) {
      return;
    }

    Intent intent = new Intent(ac, Ac_InsuranceProductPurchase.class);
    intent.putExtra("Info", JSON.toJSONString(product));
    intent.putExtra("Position", socialSecurity);
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openClaimInfo(Ac ac, Claim claim) {
    if (claim == null) {
      ToastHelper.showToast("Error: claim info dismiss!", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_ClaimInfo.class);
    intent.putExtra("Info", JSON.toJSONString(claim));
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openQuestionnaire(Ac ac, String title, int id) {
    Intent intent = new Intent(ac, Ac_Questionnaire.class);
    intent.putExtra("Title", title);
    intent.putExtra("Id", id);
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openOrderList(Ac ac, String title, Bundle bundle) {
    startWithSlide(ac, getOrderListIntent(ac, title, bundle));
  }

  /**
   * Uses startWithFade, where most screens in this class use startWithSlide.
   */
  public static final <Ac extends BaseActivity> void openMainActivity(Ac ac, String navigateTo, Bundle info, Bundle bundle) {
    Intent intent = getMainIntent(ac, navigateTo, info, bundle);
    startWithFade(ac, intent);
  }

  /**
   * PoiInfo is stored as a Parcelable: the selected point under "SubInfo1" and the list under
   * "SubInfo2", both added even when null.
   */
  public static final <Ac extends BaseActivity> void openMap(Ac ac, String title, PoiInfo info, ArrayList<PoiInfo> list) {
    Intent intent = new Intent(ac, Ac_Map.class);
    intent.putExtra("Title", title);
    intent.putExtra("SubInfo1", info);
    intent.putParcelableArrayListExtra("SubInfo2", list);
    startWithSlide(ac, intent);
  }

  /**
   * The duty name goes under "SubInfo1" and the pay detail as JSON under "Info". A null detail
   * returns silently.
   */
  public static final <Ac extends BaseActivity> void openClaimDutyDetail(Ac ac, String name, PayDetail info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(ac, Ac_ClaimDutyDetail.class);
    intent.putExtra("SubInfo1", name);
    intent.putExtra("Info", JSON.toJSONString(info));
    startWithSlide(ac, intent);
  }

  /**
   * Same layout as openClaimDutyDetail, for a fee detail.
   */
  public static final <Ac extends BaseActivity> void openClaimFeeDetail(Ac ac, String name, FeeDetail info) {
    if (info == null) {
      return;
    }

    Intent intent = new Intent(ac, Ac_ClaimFeeDetail.class);
    intent.putExtra("SubInfo1", name);
    intent.putExtra("Info", JSON.toJSONString(info));
    startWithSlide(ac, intent);
  }

  /**
   * Three checks run in order: empty path, length of 4 or less, then a suffix test. The length
   * check makes sure substring(length - 4) leaves at least one character before ".pdf", so ".pdf"
   * alone is rejected. Example: "a.pdf" (length 5) gives substring(1) = ".pdf" and opens, but
   * "a.PDF" is rejected because equals is case-sensitive.
   */
  public static final <Ac extends BaseActivity> void openPdf(Ac ac, String title, String url) {
    if (TextUtils.isEmpty(url)) {
      ToastHelper.showToast("文件路径为空，无法打开！", Toast.LENGTH_SHORT);
      return;
    }

    if (url.length() <= 4) {
      ToastHelper.showToast("文件路径错误，无法打开！", Toast.LENGTH_SHORT);
      return;
    }

    if (!".pdf".equals(url.substring(url.length() - 4))) {
      ToastHelper.showToast("不支持的文件格式，无法打开！", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_PDFBrowse.class);
    intent.putExtra("Title", title);
    intent.putExtra("Url", url);
    startWithSlide(ac, intent);
  }

  /**
   * Dispatches on the exact MIME string. PDF goes through openPdf and its checks. Plain text opens
   * in an outside viewer. JPEG goes to the inherited openImagePreview as a one-item list starting
   * at index 0. Anything else shows the unsupported-format toast.
   */
  public static final <Ac extends BaseActivity> void openFile(Ac ac, String mimeType, String file, String title) {
    if ("application/pdf".equals(mimeType)) {
      openPdf(ac, title, file);

    } else if ("text/plain".equals(mimeType)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      String type = "text/plain";
      Uri uri;
      if (Build.VERSION.SDK_INT >= 24) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        uri = FileProvider.getUriForFile(ac, ac.getPackageName() + ".provider.file", new File(file));
      } else {
        uri = Uri.fromFile(new File(file));
      }
      intent.setDataAndType(uri, type);
      // Starts the viewer directly, with no chooser and no transition.
      ac.startActivity(intent);

    } else if ("image/jpeg".equals(mimeType)) {
      ArrayList<String> list = new ArrayList<>();
      list.add(file);
      openImagePreview(ac, list, 0);

    } else {
      ToastHelper.showToast("不支持的文件格式，无法打开！", Toast.LENGTH_SHORT);
    }
  }

  /**
   * The notes go under "Info" as a JSON array only when the list is non-empty. Otherwise the
   * screen opens with just a title.
   */
  public static final <Ac extends BaseActivity> void openNoteList(Ac ac, String title, List<NoteItem> list) {
    Intent intent = new Intent(ac, Ac_NoteList.class);
    intent.putExtra("Title", title);
    if (list != null && list.size() > 0) {
      intent.putExtra("Info", JSON.toJSONString(list));
    }

    startWithSlide(ac, intent);
  }

  /**
   * needToken is stored as a boolean under "Info" and the photo folder under "SubInfo1". The
   * WebConfig list goes as JSON under "SubInfo2" only when it is non-empty.
   */
  public static final <Ac extends BaseActivity> void openWebBrowse(Ac ac, String url, boolean needToken, String title, String photoDirPath, List<WebConfig> list) {
    Intent intent = new Intent(ac, Ac_WebBrowse.class);
    intent.putExtra("Url", url);
    intent.putExtra("Info", needToken);
    intent.putExtra("Title", title);
    intent.putExtra("SubInfo1", photoDirPath);
    if (list != null && list.size() > 0) {
      intent.putExtra("SubInfo2", JSON.toJSONString(list));
    }
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openWebBrowseDefault(Ac ac, String url, boolean needToken, String title, List<WebConfig> list) {
    // Photos are always kept in a fixed folder under the storage path. For example, storagePath
    // "S" gives "S/gardedor/app/image".
    openWebBrowse(ac, url, needToken, title, AppConfig.storagePath + "/gardedor/app/image", list);
  }

  /**
   * The tip flag, tip text and nested bundle go on the intent directly, the same three keys
   * makeTipBundle puts in a bundle. The intent starts with a fade.
   */
  public static final <Ac extends BaseActivity> void openLogin(Ac ac, boolean showTipDialog, String tip, Bundle bundle) {
    Intent intent = new Intent(ac, Ac_Login.class);
    intent.putExtra("ShowTipDialog", showTipDialog);
    intent.putExtra("Tip", tip);
    intent.putExtra("Bundle", bundle);
    startWithFade(ac, intent);
  }


  /**
   * The bundle is stored even when null. openCustomServiceHistory launches this with a slide.
   */
  public static final Intent getCustomServiceHistoryIntent(Context c, Bundle bundle) {
    Intent intent = new Intent(c, Ac_CustomServiceHistory.class);
    intent.putExtra("Bundle", bundle);
    return intent;
  }

  /**
   * Carries no extras.
   */
  public static final <Ac extends BaseActivity> Intent getSevereInquiryIntent(Ac ac) {
    return new Intent(ac, Ac_CreateSevereInquiry.class);
  }

  /**
   * The chat is stored as the object itself, and only when non-null.
   */
  public static final <Ac extends BaseActivity> Intent getCustomServiceMessageIntent(Ac ac, ServiceChat chat) {
    Intent intent = new Intent(ac, Ac_CustomServiceMessage.class);
    if (chat != null) {
      intent.putExtra("Info", chat);
    }
    return intent;
  }

  public static final <Ac extends BaseActivity> Intent getQuickInquiryIntent(Ac ac, String title) {
    Intent intent = new Intent(ac, Ac_CreateQuickInquiry.class);
    intent.putExtra("Title", title);
    return intent;
  }

  /**
   * "Bundle" is added only when non-null, unlike getClaimListIntent and getVipIntent, which always
   * add it.
   */
  public static final <Ac extends BaseActivity> Intent getOrderListIntent(Ac ac, String title, Bundle bundle) {
    Intent intent = new Intent(ac, Ac_OrderList.class);
    intent.putExtra("Title", title);
    if (bundle != null) {
      intent.putExtra("Bundle", bundle);
    }
    return intent;
  }


  /**
   * A tag with no payload: the bundle holds only "BundleId" 52.
   */
  public static final Bundle makeBundleId52() {
    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 52);
    return bundle;
  }

  /**
   * Tag 13 with the text as given. A null or empty string gives null, as in makeInfoBundle.
   */
  public static final Bundle makeSevereInfoBundle(String string) {
    if (TextUtils.isEmpty(string)) {
      return null;
    }

    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 13);
    bundle.putString("Info", string);
    return bundle;
  }

  /**
   * Tag 61 with a title and a nested bundle, which may be null.
   */
  public static final Bundle makeTitleBundleId61(String title, Bundle bundle) {
    Bundle b = new Bundle();
    b.putInt("BundleId", 61);
    b.putString("Title", title);
    b.putBundle("Bundle", bundle);
    return b;
  }


  /**
   * The log line is written right after startService returns.
   */
  public static final void startJPushRegister(Context c) {
    Intent intent1 = new Intent(c, Sv_JPushRegister.class);

    c.startService(intent1);
    Logger.log("Starter", "启动Push注册");
  }


  public static final <Ac extends BaseActivity> void openCustomServiceHistory(Ac ac, Bundle bundle) {
    startWithSlide(ac, getCustomServiceHistoryIntent(ac, bundle));
  }

  /**
   * Accepts only policy type 2, the counterpart of openPolicyIndividualInfo, which takes types 1
   * and 3.
   */
  public static final <Ac extends BaseActivity> void openPolicyGroupInfo(Ac ac, Policy policy) {
    if (policy == null) {
      ToastHelper.showToast("Error: policy info dismiss! ", Toast.LENGTH_SHORT);
      return;
    }

    if (2 != policy.getType()) {
      ToastHelper.showToast("Error: policy type error! ", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_PolicyGroupInfo.class);
    intent.putExtra("Info", JSON.toJSONString(policy));
    startWithSlide(ac, intent);
  }

  /**
   * A null claim returns silently. A claim whose fee list is null or empty shows a waiting toast
   * and does not open the detail screen, because the detail view needs fee data.
   */
  public static final <Ac extends BaseActivity> void openClaimDetail(Ac ac, Claim claim) {
    if (claim == null) {
      return;
    }

    if (claim.getFeeList() == null || claim.getFeeList().size() == 0) {
      ToastHelper.showToast("正在等待接收理赔数据", Toast.LENGTH_SHORT);
      return;
    }

    Intent intent = new Intent(ac, Ac_ClaimDetail.class);
    intent.putExtra("Info", JSON.toJSONString(claim));
    startWithSlide(ac, intent);
  }


  /**
   * Carries only the title.
   */
  public static final <Ac extends BaseActivity> Intent getPolicyListIntent(Ac ac, String title) {
    Intent intent = new Intent(ac, Ac_PolicyList.class);
    intent.putExtra("Title", title);
    return intent;
  }


  /**
   * Tag 62 with the claim id under "Info". Unlike makeBundleId42, there is no empty check, so a
   * null id still gives a bundle.
   */
  public static final Bundle makeBundleId62(String claimId) {
    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 62);
    bundle.putString("Info", claimId);
    return bundle;
  }


  public static final <Ac extends BaseActivity> void openAbout(Ac ac) {
    startWithSlide(ac, new Intent(ac, Ac_About.class));
  }

  public static final <Ac extends BaseActivity> void openVip(Ac ac, String title, Bundle bundle) {
    startWithSlide(ac, getVipIntent(ac, title, bundle));
  }

  /**
   * The id is stored under "Type", as the other screens here do with their mode ints.
   */
  public static final <Ac extends BaseActivity> Intent getHospitalSearchIntent(Ac ac, int bundleId) {
    Intent intent = new Intent(ac, Ac_HospitalSearch.class);
    intent.putExtra("Type", bundleId);
    return intent;
  }

  public static final <Ac extends BaseActivity> Intent getNearbyPharmacyIntent(Ac ac, String title) {
    Intent intent = new Intent(ac, Ac_NearbyPharmacy.class);
    intent.putExtra("Title", title);
    return intent;
  }

  /**
   * The bundle is stored even when null.
   */
  public static final <Ac extends BaseActivity> Intent getVipIntent(Ac ac, String title, Bundle bundle) {
    Intent intent = new Intent(ac, Ac_VIP.class);
    intent.putExtra("Title", title);
    intent.putExtra("Bundle", bundle);
    return intent;
  }

  /**
   * Tag 42 with a bare chat id. Empty or null ids give null rather than a bundle.
   */
  public static final Bundle makeBundleId42(String chatId) {
    if (TextUtils.isEmpty(chatId)) {
      return null;
    }

    Bundle bundle = new Bundle();
    bundle.putInt("BundleId", 42);
    bundle.putString("Info", chatId);
    return bundle;
  }

  public static final <Ac extends BaseActivity> void openInsuranceProductMall(Ac ac) {
    startWithSlide(ac, new Intent(ac, Ac_InsuranceProductMall.class));
  }

  /**
   * The title and bundle are both stored, the bundle even when null.
   */
  public static final <Ac extends BaseActivity> Intent getClaimListIntent(Ac ac, String title, Bundle bundle) {
    Intent intent = new Intent(ac, Ac_ClaimList.class);
    intent.putExtra("Title", title);
    intent.putExtra("Bundle", bundle);
    return intent;
  }

  /**
   * Uses the same FileProvider switch as the text branch of openFile, but grants write as well as
   * read permission. It takes any Activity, not only BaseActivity. The APK MIME type sends the
   * file to the system installer, started with a plain startActivity.
   */
  public static final void installApk(Activity activity, String path) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    String type = "application/vnd.android.package-archive";

    Uri uri;
    if (Build.VERSION.SDK_INT >= 24) {
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider.file", new File(path));
    } else {
      uri = Uri.fromFile(new File(path));
    }

    intent.setDataAndType(uri, type);
    activity.startActivity(intent);
  }

  public static final <Ac extends BaseActivity> void openInsuranceTopicList(Ac ac) {
    startWithSlide(ac, new Intent(ac, Ac_InsuranceTopicList.class));
  }

  /**
   * The product id is stored as an int under "Id", the key openQuestionnaire also uses.
   */
  public static final <Ac extends BaseActivity> void openInsuranceProductDetail(Ac ac, int productId) {
    Intent intent = new Intent(ac, Ac_InsuranceProductDetail.class);
    intent.putExtra("Id", productId);
    startWithSlide(ac, intent);
  }

  public static final <Ac extends BaseActivity> void openVipPurchase(Ac ac) {
    startWithSlide(ac, getVipPurchaseIntent(ac));
  }

  public static final <Ac extends BaseActivity> void openClaimList(Ac ac, String title, Bundle bundle) {
    startWithSlide(ac, getClaimListIntent(ac, title, bundle));
  }

  public static final <Ac extends BaseActivity> Intent getVipPurchaseIntent(Ac ac) {
    return new Intent(ac, Ac_VIPPurchase.class);
  }

  public static final <Ac extends BaseActivity> void openCustomServiceNewProblem(Ac ac) {
    startWithSlide(ac, new Intent(ac, Ac_CustomServiceNewProblem.class));
  }

  public static final <Ac extends BaseActivity> void openModifyPassword(Ac ac) {
    startWithSlide(ac, new Intent(ac, Ac_ModifyPassword.class));
  }
}
