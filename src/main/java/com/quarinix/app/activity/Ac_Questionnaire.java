/*
 * Shows per-patient questionnaires for one order and submits the answers. initViews reads the
 * order id and title from the intent and auto-refreshes. onRefresh then asks the SurveyFacade
 * presenter to load questions, and onQuestionsLoaded fills the shared questionnaires list and
 * builds one pager tab per patient. On submit, validateAnswers checks that list: if a required
 * answer or an additional input is missing, a dialog lists the gaps per patient; otherwise the
 * answers go to the presenter. onStatus shows a progress dialog while submitting; onSubmitted
 * closes it, then either toasts the error or posts "QuestionnaireSubmitted" with the order id and
 * finishes.
 */
package com.quarinix.app.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.PagerSlidingTabStrip;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Questionnaire;
import com.gardedor.define.bean.Question;
import com.gardedor.define.bean.Answer;
import com.gardedor.define.bean.QuestionOption;
import com.gardedor.define.bean.QuestionItem;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.claim2.QuestionnaireFragment;
import com.quarinix.app.survey.QuestionsListener;
import com.quarinix.app.survey.SubmitListener;
import com.quarinix.app.survey.SurveyFacade;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Ac_Questionnaire extends SwipeBackPresenterActivity
        implements QuestionsListener, SubmitListener, com.scwang.smart.refresh.layout.listener.OnRefreshListener {
    private final String tag = Ac_Questionnaire.class.getSimpleName();
    /**
     * Filled only in onQuestionsLoaded. Tab order and validation both follow the order of this
     * list, and the field is public.
     */
    public List<Questionnaire> questionnaires = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Button submitButton;
    private QuestionnairePagerAdapter pagerAdapter;
    /**
     * Set from the "Id" extra; -1 means the extra is missing, and the screen closes before any
     * load.
     */
    private int orderId;

    /**
     * Returns (true, "") when every required question has an answer and every selected option that
     * takes additional input has a value. Otherwise returns false plus a message naming the gaps.
     * The answers list is cleared and refilled, and passing null throws.
     */
    private Pair<Boolean, String> validateAnswers(List<Questionnaire> list, List<Answer> answers) {
        if (answers == null) {
            throw new IllegalArgumentException("answers was null");
        }
        answers.clear();
        boolean complete = true;
        // per patient: the questions that are not completed
        StringBuilder results = new StringBuilder();
        for (Questionnaire q : list) {
            String patientName = q.getPatient().getName();
            List<QuestionItem> questions = q.getQuestions();
            // A questionnaire with a null question list adds nothing and is not reported.
            if (questions == null) {
                continue;
            }
            StringBuilder na = new StringBuilder();
            for (QuestionItem qq : questions) {
                Answer ans = null;
                // An Answer is built only while everything so far is complete. After the first
                // gap, ans stays null, so answers keeps the earlier entries and later questions
                // only add to the message.
                if (complete) {
                    ans = new Answer();
                    ans.setId(qq.getId());
                    ans.setPatientId(q.getPatient().getId());
                }
                Question question = qq.getQuestion();
                if (question == null) {
                    // A question item without its question aborts validation with an exception
                    // instead of being reported.
                    throw new NullPointerException("QuestionnaireQuestion<" + qq.getExtId() + "> was required but question was null!");
                }
                if (ans != null) {
                    ans.setAnswer(question.getAnswer());
                }
                boolean empty = TextUtils.isEmpty(question.getAnswer());
                boolean invalid = false;
                if (qq.isRequired()) {
                    // Labels the gap by the external id, falling back to the question name when
                    // that id is empty.
                    String id = TextUtils.isEmpty(qq.getExtId()) ? question.getName() : qq.getExtId();
                    if (empty) {
                        na.append("<").append(id).append("> ");
                        complete = false;
                        // This skips both the additional-input check and the add below, so no
                        // Answer is stored for this item.
                        continue;
                    }
                }
                if (!empty && question.getAnswerType() != null && question.getOptions() != null) {
                    // For single choice, the answer string is the chosen option's id: answer "12"
                    // selects only the option whose id is 12.
                    if (3 == question.getAnswerType().getType()) { // single choice
                        for (QuestionOption option : question.getOptions()) {
                            // Only options flagged 1 for additional input are checked, and break
                            // stops at the first selected one.
                            if (1 != option.getIsAdditionalInput()) {
                                continue;
                            }
                            if (!String.valueOf(option.getId()).equals(question.getAnswer())) {
                                continue;
                            }
                            invalid = TextUtils.isEmpty(option.getAdditionalInputValue());
                            if (!invalid && ans != null) {
                                ans.setAdditionalInput(option.getAdditionalInputValue());
                            }
                            break;
                        }
                    } else if (4 == question.getAnswerType().getType()) { // multiple choice
                        // For answer "3_7", options 3 and 7 count as selected; the loop stops at
                        // the first of them that takes additional input.
                        for (QuestionOption option : question.getOptions()) {
                            if (1 != option.getIsAdditionalInput()) {
                                continue;
                            }
                            // An option counts as selected when its id is one of the answer's
                            // "_"-joined ids.
                            if (!Arrays.asList(question.getAnswer().split("_")).contains(String.valueOf(option.getId()))) {
                                continue;
                            }
                            invalid = TextUtils.isEmpty(option.getAdditionalInputValue());
                            if (!invalid && ans != null) {
                                ans.setAdditionalInput(option.getAdditionalInputValue());
                            }
                            break;
                        }
                    }
                }
                if (invalid) {
                    // Uses the external id even when it is empty, unlike the required-answer label
                    // above.
                    na.append("<").append(qq.getExtId()).append("(补充项)> ");
                    complete = false;
                }
                if (ans != null) {
                    answers.add(ans);
                }
            } // ~for qq : questions
            if (na.length() > 0) {
                // Each patient with gaps adds one line: the name, the gap labels and a closing
                // suffix that ends in a newline.
                results.append(patientName).append("的：").append(na).append("未完成；\n");
            }
        } // ~for q : list
        // Removes the last two characters, the trailing punctuation mark and its newline, so the
        // message does not end on an empty line.
        if (results.toString().endsWith("\n")) {
            results.delete(results.length() - 2, results.length());
        }
        return new Pair<>(complete, results.toString());
    }

    private void initFromIntent(android.content.Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        orderId = intent.getIntExtra("Id", -1);
        if (orderId == -1) {
            ToastHelper.showToast("Error: order id dismiss! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        String title = intent.getStringExtra("Title");
        TextView titleTv = (TextView) findViewById(R.id.ac_questionnaire_title_tv);
        titleTv.setText(title);
        // autoRefresh starts the refresh layout's refresh, which calls onRefresh and so loads the
        // questions for orderId.
        refreshLayout.autoRefresh();
    }

    private void setupPager() {
        // Titles are patient names in list order, so tab index i corresponds to questionnaires
        // index i.
        CharSequence[] titles = new CharSequence[questionnaires.size()];
        int i = 0;
        for (Questionnaire sub : questionnaires) {
            titles[i] = sub.getPatient().getName();
            i++;
        }
        // A new adapter is built on every load and replaces the previous one.
        pagerAdapter = new QuestionnairePagerAdapter(getSupportFragmentManager(), this, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onSubmitted(int code, String message) {
        SingleChoiceDialog.dismissDialog();
        // A non-zero code is treated as failure: the message is toasted and the screen stays open,
        // so the user can submit again.
        if (code != 0) {
            ToastHelper.showToast(message, android.widget.Toast.LENGTH_SHORT);
        } else {
            EventBus.getInstance().postSingle(new TaggedSingle("QuestionnaireSubmitted", Integer.valueOf(orderId)));
            finish();
        }
    }

    @Override
    public void onQuestionsLoaded(int code, String message, List<Questionnaire> list) {
        refreshLayout.finishRefresh();
        // On success, pull-to-refresh is turned off and the no-data text replaces the message,
        // which is shown only if the list is empty. On failure, the presenter's message is shown
        // and pull-to-refresh stays on for a retry.
        if (code == 0) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableOverScrollDrag(true);
            message = getString(R.string.no_data);
        }
        questionnaires.clear();
        if (list == null || list.size() <= 0) {
            tabStrip.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            EmptyViewHelper.showTip((FrameLayout)findViewById(R.id.tip_layout_in_ac), true, message);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            // Submit is shown and wired only when there is data.
            submitButton.setOnClickListener(this);
            questionnaires.addAll(list);
            setupPager();
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Submit stays hidden and unwired until onQuestionsLoaded receives a non-empty list.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(null);
        ((SurveyFacade) presenter).loadQuestions(orderId);
    }

    @Override
    public void onStatus(int status) {
        // Only status 34 is handled; the progress dialog shown here is dismissed in onSubmitted.
        if (34 == status) {
            String msg = getString(R.string.submitting) + getString(R.string.ing);
            SingleChoiceDialog.showProgress(this, msg, false, false);
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        submitButton = (Button)findViewById(R.id.ac_questionnaire_submit_btn);
        refreshLayout = (RefreshLayout)findViewById(R.id.ac_questionnaire_refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.ac_questionnaire_tab_psts);
        tabStrip.setVisibility(View.GONE);
        int unSelected = android.support.v4.content.ContextCompat.getColor(this, R.color.actionbar_text);
        int selected = android.support.v4.content.ContextCompat.getColor(this, R.color.green);
        // The first matching state wins: pressed uses actionbar_text, selected uses green, and the
        // empty state set is the fallback with actionbar_text.
        ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, new int[]{}},
                new int[]{unSelected, selected, unSelected});
        tabStrip.setIndicatorColor(selected);
        tabStrip.setTextColor(csl);
        viewPager = (ViewPager)findViewById(R.id.ac_questionnaire_vp);
        // The intent is read last, after all views are found, because it sets the title and starts
        // the refresh that uses them.
        initFromIntent(getIntent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_questionnaire_submit_btn == id) {
            ArrayList<Answer> anList = new ArrayList<>();
            Pair<Boolean, String> pair = validateAnswers(questionnaires, anList);
            // A failed check shows the gap message in a dialog whose button callback does nothing,
            // and nothing is submitted.
            if (!pair.getFirst()) {
                SingleChoiceDialog.showTipDefaultPositive(
                        this,
                        pair.getSecond(),
                        null,
                        null,
                        "继续完成题目",
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                            }
                        },
                        false,
                        false
                );
            } else {
                ((SurveyFacade) presenter).submitAnswers(orderId, anList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up its views in this layout.
        setContentView(R.layout.ac_questionnaire);
    }

    @Override
    protected Releasable createPresenter() {
        // The presenter is cast to SurveyFacade in onRefresh and onClick, so it must be one.
        return createSurveyFacade();
    }

    protected SurveyFacade createSurveyFacade() {
        return new SurveyFacade(this, this);
    }

    /**
     * Builds one QuestionnaireFragment per title and holds the activity only through a
     * WeakReference, which does not keep it from being collected.
     */
    static final class QuestionnairePagerAdapter extends FragmentStatePagerAdapter {
        private final WeakReference<Ac_Questionnaire> activityRef;
        private final CharSequence[] titles;
        private final Drawable checkedIcon;

        public QuestionnairePagerAdapter(FragmentManager fm, Ac_Questionnaire activity, CharSequence[] titles) {
            super(fm);
            this.activityRef = new WeakReference<>(activity);
            this.titles = titles;
            this.checkedIcon = android.support.v4.content.ContextCompat.getDrawable(activity, R.mipmap.ic_checked_black);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, so it matches the questionnaire count at
            // the time setupPager ran.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public QuestionnaireFragment createPageFragment(int position) {
            Ac_Questionnaire activity = activityRef.get();
            // Returns null instead of a fragment when the activity has been collected or is
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            QuestionnaireFragment f = new QuestionnaireFragment();
            Bundle args = new Bundle();
            // The fragment learns its index only through the "Position" argument.
            args.putInt("Position", position);
            f.setArguments(args);
            // The callback is an empty anonymous implementation.
            f.setListener(new QuestionnaireFragment.Callback() {
            });
            return f;
        }
    }
}
