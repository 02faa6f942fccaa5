/*
 * Shows one questionnaire, picked from the hosting activity's list by the "Position" argument, as
 * a list kept fully expanded. Each question is a group, and each option of a single- or
 * multi-choice question is a child. onCreateView inflates the list and attaches QuestionAdapter;
 * onActivityCreated then loads and sorts the questions, refreshes the adapter, expands the groups
 * and restores the stored scroll position. The adapter reaches the questions through a weak
 * reference to the fragment and writes answers straight back into the Question and QuestionOption
 * objects as the user types or taps. It also remembers which input had focus and where its caret
 * was, so that redraws after notifyDataSetChanged can restore both.
 */
package com.quarinix.app.claim2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.bean.Question;
import com.gardedor.define.bean.QuestionItem;
import com.gardedor.define.bean.QuestionOption;
import com.gardedor.define.bean.Questionnaire;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Questionnaire;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Consumes group clicks so a tap on a question header never collapses it, which keeps the option
 * rows expanded by expandAllGroups visible.
 */
public class QuestionnaireFragment extends android.support.v4.app.Fragment implements ExpandableListView.OnGroupClickListener {

    /**
     * The inflated root view, which is the list itself. It is set in onCreateView and is also what
     * the adapter's resetFocus moves focus to.
     */
    private ExpandableListView  listView;
    /**
     * Null until onActivityCreated runs, so before then the adapter reports zero groups.
     */
    private List<QuestionItem>  questions;
    private QuestionAdapter     adapter;

    /**
     * Index into the activity's questionnaires list, read from the fragment arguments in
     * onCreateView.
     */
    private int position;

    /**
     * Called from onCreateView, before any questions are loaded, so the adapter starts out empty
     * and is refreshed later in onActivityCreated.
     */
    private void setupListView() {
        // 列表底部留白
        View view = new View(getActivity());
        // A 40 dp blank footer, converted to pixels for the device density, gives the last
        // question some room below it.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getActivity(), 40)));
        // The footer is added with no data and as not selectable. It is still counted by getCount,
        // which is why expandAllGroups subtracts footer views.
        listView.addFooterView(view, null, false);

        // Removes the expand or collapse arrow, since groups are kept open and never toggled by
        // the user.
        listView.setGroupIndicator(null);

        adapter = new QuestionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
    }

    /**
     * Expands every question so all options show at once.
     */
    private void expandAllGroups() {
        // The flat count includes the footer, so it is subtracted. Called right after loading,
        // while no group is expanded, a list of 6 questions has a flat count of 7, and 7 - 0 - 1
        // gives 6 groups.
        int groupCount = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        for (int index = 0; index < groupCount; index++) {
            listView.expandGroup(index);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run at this point, so listView and adapter exist when they are
        // used below.
        super.onActivityCreated(savedInstanceState);

        // The host must be Ac_Questionnaire, otherwise this cast throws.
        Ac_Questionnaire activity = (Ac_Questionnaire) getActivity();
        Questionnaire questionnaire = activity.questionnaires.get(position);
        questions = questionnaire.getQuestions();
        // QuestionItem must be Comparable. Sorting happens before the refresh so that group
        // positions follow the sorted order.
        Collections.sort(questions);

        // The adapter reads fragment.questions on every call, so this refresh alone makes the new
        // list visible.
        adapter.notifyDataSetChanged();
        expandAllGroups();

        // Restores the list position stored on the questionnaire. It is applied after the groups
        // are expanded because expanded children change flat positions.
        int scrollPosition = questionnaire.getScrollPosition();
        listView.setSelection(scrollPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ExpandableListView, since the inflated view is cast to it
        // and returned as the whole fragment view.
        listView = (ExpandableListView) inflater.inflate(R.layout.fg_questionnaire, container, false);
        // Falls back to -1 when the creator did not supply "Position"; onActivityCreated uses the
        // value as a list index.
        position = getArguments().getInt("Position", -1);
        setupListView();
        return listView;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Returning true tells the list the click is handled, which suppresses the default expand
        // or collapse toggle.
        return true;
    }

    public interface Callback {


    }

    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * View holder for question headers with no input: types 3 and 4 and any unrecognised type.
     * idView is looked up only in the fallback branch.
     */
    static final class BlankHolder {

        TextView titleView;         // 题目
        TextView idView;            // 题号
    }

    /**
     * View holder for type 5 rows, whose answer is free text typed into answerInput.
     */
    static final class LongBlankHolder {

        TextView titleView;         // 题目
        TextView idView;            // 题号
        EditText answerInput;       // 答案
    }

    /**
     * View holder for type 1 rows. These add a unit label that is hidden when the question has no
     * unit name.
     */
    static final class ShortBlankHolder {

        TextView titleView;         // 题目
        TextView idView;            // 题号
        TextView unitView;          // 单位
        EditText answerInput;       // 答案
    }

    /**
     * View holder for type 2 rows, with two checkable views whose state mirrors an answer of "1"
     * or "2".
     */
    static final class JudgmentHolder {

        TextView    titleView;      // 题目
        TextView    idView;         // 题号
        CheckedTextView yesView;    // 是
        CheckedTextView noView;     // 否
    }

    /**
     * View holder for one option row. additionalInput is shown only when the option is selected
     * and allows extra input.
     */
    static final class OptionHolder {

        CheckedTextView description;     // 选项描述
        EditText        additionalInput; // 附加输入
    }

    /**
     * Binds questions to group rows and options to child rows, reading data through the fragment
     * on each call. Because a rebind wipes input focus, it records the focused input in
     * focusedGroup and focusedChild (child -1 means the group's own text input) together with the
     * caret offset, and restores them during binding.
     */
    static class QuestionAdapter extends BaseExpandableListAdapter {

        /**
         * -1 means no input is recorded as focused.
         */
        private int focusedGroup = -1;              // 获取焦点所在分组
        private int focusedChild = -1;              // 获取焦点所在子项
        /**
         * -1 means no caret offset is stored. Otherwise it is the selection start captured by the
         * focus listeners.
         */
        private int cursorPosition = -1;            // 光标所在位置

        /**
         * Weak, so the adapter does not keep the fragment alive. Every reader checks for null or
         * detachment and falls back to empty results.
         */
        private final WeakReference<QuestionnaireFragment> fragment;

        public QuestionAdapter(QuestionnaireFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * Prefixes "*" for required questions and colours only that first character red. For
         * example, a required question with ext id "Q1" and name "Age" gives "*Q1Age" with a red
         * "*". An optional one gives "Q1Age" with no span.
         */
        private CharSequence buildTitle(QuestionItem question) {
            StringBuilder builder = new StringBuilder();
            if (question.isRequired()) {
                builder.append("*");
            }
            // The ext id and name are concatenated with no separator.
            builder.append(question.getExtId() + question.getQuestion().getName());
            SpannableString title = new SpannableString(builder);
            if (question.isRequired()) {
                // The span covers offsets 0 to 1, which is always the "*" because it is appended
                // first whenever this branch runs.
                title.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return title;
        }

        /**
         * Encodes a multi-choice answer as option ids joined by "_". For example, {"12", "7"}
         * becomes "12_7", and a null or empty set becomes "".
         */
        private String joinAnswers(Set<String> answers) {
            if (answers == null || answers.size() == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (String answer : answers) {
                builder.append(answer);
                builder.append("_");
            }
            // Drops the trailing "_" left by the loop. This is safe only because the empty case
            // returned above.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        /**
         * Inverse of joinAnswers. "12_7" gives an ordered set {"12", "7"}, "5" gives {"5"}, and
         * null or "" gives an empty but mutable set that callers may add to.
         */
        private Set<String> splitAnswers(String answer) {
            // LinkedHashSet removes duplicate ids and keeps the stored order, so toggling an
            // option does not reshuffle the others.
            Set<String> answers = new LinkedHashSet<>();
            if (TextUtils.isEmpty(answer)) {
                return answers;
            }
            if (answer.contains("_")) {
                String[] values = answer.split("_");
                for (String value : values) {
                    answers.add(value);
                }
            } else {
                answers.add(answer);
            }
            return answers;
        }

        /**
         * Wires the extra-text field of a selected option. Focus and caret are restored if this
         * option was the recorded one, and later edits are written into the option.
         */
        private void bindOptionInput(final int groupPosition, final int childPosition, final EditText input,
                                     final QuestionOption option) {
            // Only the recorded cell gets focus back. Every other bound input drops focus, so a
            // recycled view does not keep focus left over from a different row.
            if (focusedGroup == groupPosition && focusedChild == childPosition) {
                input.requestFocus();
                // The stored offset is applied only if it fits the current text, because
                // setSelection beyond the text length would be out of range.
                if (cursorPosition >= 0 && cursorPosition <= input.getText().length()) {
                    input.setSelection(cursorPosition);
                }
            } else {
                input.clearFocus();
            }
            input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Recording the position on touch down, before focus moves, means the rebind
                    // triggered by any later notifyDataSetChanged will refocus this field.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setFocus(groupPosition, childPosition);
                    }
                    // Returning false lets the EditText still handle the touch normally, placing
                    // the caret and opening the keyboard.
                    return false;
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Writes only while focused, so text changes made to a field the user is not
                    // editing are not copied into the option.
                    if (input.isFocused()) {
                        option.setAdditionalInputValue(charSequence.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Acts only for the recorded cell. On focus loss the caret is always saved; on
                    // focus gain it is saved unless a positive offset is stored and the new caret
                    // sits at 0. For example, with 5 stored, a refocus landing at 0 keeps 5 for
                    // the next setSelection.
                    if (focusedGroup == groupPosition && focusedChild == childPosition) {
                        if (!hasFocus || (cursorPosition <= 0 || input.getSelectionStart() != 0)) {
                            cursorPosition = input.getSelectionStart();
                        }
                    }
                }
            });
        }

        /**
         * Same focus, caret and write-back scheme as bindOptionInput, but for a question's own
         * text answer. A focusedChild of -1 marks the group-level input.
         */
        private void bindBlankInput(final int groupPosition, final EditText input, final Question question) {
            // The text is filled before the watcher below is attached, so loading the stored
            // answer does not trigger a write back into the question.
            input.setText(question.getAnswer() == null ? "" : question.getAnswer().trim());
            if (focusedGroup == groupPosition && focusedChild == -1) {
                input.requestFocus();
                if (cursorPosition >= 0 && cursorPosition <= input.getText().length()) {
                    input.setSelection(cursorPosition);
                }
            } else {
                input.clearFocus();
            }
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (input.isFocused()) {
                        // The answer is stored trimmed on every keystroke, so leading or trailing
                        // spaces typed by the user never reach the model.
                        question.setAnswer(charSequence.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setFocus(groupPosition, -1);
                    }
                    return false;
                }
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (focusedGroup == groupPosition && focusedChild == -1) {
                        if (!hasFocus || (cursorPosition <= 0 || input.getSelectionStart() != 0)) {
                            cursorPosition = input.getSelectionStart();
                        }
                    }
                }
            });
        }

        /**
         * Returns null when the fragment is gone or the question has no options. The child
         * position is not range-checked here.
         */
        public QuestionOption getOption(int groupPosition, int childPosition) {
            QuestionItem item = getQuestion(groupPosition);
            if (item != null
                    && item.getQuestion() != null
                    && item.getQuestion().getOptions() != null) {
                return item.getQuestion().getOptions().get(childPosition);
            }
            return null;
        }

        /**
         * All model reads go through here, giving null once the fragment has been collected or
         * detached.
         */
        public QuestionItem getQuestion(int groupPosition) {
            QuestionnaireFragment fragment = this.fragment.get();
            if (fragment != null && !fragment.isDetached()) {
                return fragment.questions.get(groupPosition);
            }
            return null;
        }

        /**
         * Used by every choice and yes/no click. Moving focus to the list and hiding the keyboard
         * ends any text editing, and clearing the record stops the next rebind from refocusing an
         * input.
         */
        public void resetFocus(QuestionnaireFragment fragment) {
            fragment.listView.requestFocus();
            AndroidUtils.hideSoftKeyboard(fragment.getActivity(), fragment.listView);

            focusedGroup = -1;
            focusedChild = -1;

            cursorPosition = -1;
        }

        /**
         * Only records the target; no view is focused here. The actual focus is applied when the
         * row is next bound.
         */
        public void setFocus(int groupPosition, int childPosition) {
            this.focusedGroup = groupPosition;
            this.focusedChild = childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getOption(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            QuestionOption option = getOption(groupPosition, childPosition);
            if (option == null) {
                return 0L;
            }
            // The id is the option's hash code. Since hasStableIds returns true, the list treats
            // equal hash codes as the same row across refreshes.
            return option.hashCode();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Children share their group's type, so option rows of a single-choice and a
            // multi-choice question are not recycled into each other.
            return getGroupType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            // Type values returned by getChildType and getGroupType must lie in 0 to 9 for view
            // recycling to work.
            return 10;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Every convertView is an option row because all child types use the same layout.
            final QuestionnaireFragment fragment = this.fragment.get();
            final QuestionItem item = getQuestion(groupPosition);
            final QuestionOption option = getOption(groupPosition, childPosition);
            int type = getChildType(groupPosition, childPosition);
            final OptionHolder holder;
            if (convertView == null) {
                holder = new OptionHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ad_questionnaire_option_item_choice, null);
                holder.description = (CheckedTextView) convertView.findViewById(R.id.ad_questionnaire_option_item_choice_description_tv);
                holder.additionalInput = (EditText) convertView.findViewById(R.id.ad_questionnaire_option_item_choice_additional_et);
                holder.additionalInput.setLongClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();

                /** NOTE : remove TextChangeListener **/
                holder.additionalInput.clearTextChangedListeners();
                holder.additionalInput.setOnFocusChangeListener(null);
            }
            if (fragment != null && !fragment.isDetached()) {
                // Single choice: the answer is the selected option's id as a string.
                if (3 == type) { // 单选
                    if (item == null || item.getQuestion() == null || option == null) {
                        return convertView;
                    }

                    holder.description.setCheckMarkDrawable(R.drawable.abc_btn_radio_material);
                    holder.description.setText(option.getName());
                    // The row is checked when its id string equals the stored answer. For example,
                    // an answer of "7" checks only the option whose id is 7.
                    if (item.getQuestion() != null && String.valueOf(option.getId()).equals(item.getQuestion().getAnswer())) {
                        holder.description.setChecked(true);
                        // The extra field is shown only for the chosen option, and only when its
                        // flag is 1.
                        if (1 == option.getIsAdditionalInput()) { // 填空题选项
                            holder.additionalInput.setVisibility(View.VISIBLE);
                            holder.additionalInput.setText(option.getAdditionalInputValue());
                            bindOptionInput(groupPosition, childPosition, holder.additionalInput, option);
                        } else {
                            holder.additionalInput.setVisibility(View.GONE);
                        }
                    } else {
                        holder.description.setChecked(false);
                        holder.additionalInput.setVisibility(View.GONE);
                    }
                    holder.description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Focus is reset first, so a pending edit in an extra field loses
                            // focus before the redraw.
                            resetFocus(fragment);
                            // Tapping the already-checked option changes nothing. Otherwise the
                            // answer is replaced, and the refresh unchecks the previously selected
                            // row.
                            if (!holder.description.isChecked()) {
                                item.getQuestion().setAnswer(String.valueOf(option.getId()));
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else if (4 == type) { // 多选
                    if (item == null || item.getQuestion() == null || option == null) {
                        return convertView;
                    }
                    holder.description.setCheckMarkDrawable(R.drawable.abc_btn_check_material);
                    holder.description.setText(option.getName());
                    // Multi choice: the row is checked when its id appears in the "_"-joined
                    // answer.
                    if (item.getQuestion() != null && !TextUtils.isEmpty(item.getQuestion().getAnswer())
                            && splitAnswers(item.getQuestion().getAnswer()).contains(String.valueOf(option.getId()))) {
                        holder.description.setChecked(true);
                        if (1 == option.getIsAdditionalInput()) {
                            holder.additionalInput.setVisibility(View.VISIBLE);
                            holder.additionalInput.setText(option.getAdditionalInputValue());
                            bindOptionInput(groupPosition, childPosition, holder.additionalInput, option);
                        } else {
                            holder.additionalInput.setVisibility(View.GONE);
                        }
                    } else {
                        holder.description.setChecked(false);
                        holder.additionalInput.setVisibility(View.GONE);
                    }
                    holder.description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetFocus(fragment);
                            // Toggles this id in the set and re-encodes it. For example, with
                            // "12_7", tapping checked option 7 stores "12", and tapping unchecked
                            // option 3 stores "12_7_3".
                            Set<String> answers = splitAnswers(item.getQuestion().getAnswer());
                            if (holder.description.isChecked()) {
                                answers.remove(String.valueOf(option.getId()));
                            } else {
                                answers.add(String.valueOf(option.getId()));
                            }
                            item.getQuestion().setAnswer(joinAnswers(answers));
                            // The refresh redraws all rows so check marks and extra fields match
                            // the new answer.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            QuestionItem item = getQuestion(groupPosition);
            // A question without an answer type has no children, in the same way that getGroupType
            // falls back to 0.
            if (item == null || item.getQuestion() == null || item.getQuestion().getAnswerType() == null) {
                return 0;
            }
            int type = getGroupType(groupPosition);
            // Only choice questions (types 3 and 4) expand into option rows. Text and yes/no
            // questions carry their input in the header row.
            if (3 != type && 4 != type) {
                return 0;
            }
            if (item.getQuestion().getOptions() != null) {
                return item.getQuestion().getOptions().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getQuestion(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Returns 0 before onActivityCreated has set questions and after the fragment is gone,
            // so the list can be drawn safely at any time.
            QuestionnaireFragment fragment = this.fragment.get();
            if (fragment == null || fragment.isDetached()) {
                return 0;
            }
            if (fragment.questions != null) {
                return fragment.questions.size();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            QuestionItem item = getQuestion(groupPosition);
            if (item == null) {
                return 0l;
            }
            // Group ids come from QuestionItem hash codes, which hasStableIds relies on.
            return item.hashCode();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Returns type 0 when data is unavailable, which routes the row to the fallback header
            // branch in getGroupView.
            QuestionnaireFragment fragment = this.fragment.get();
            if (fragment == null || fragment.isDetached()) {
                return 0;
            }
            QuestionItem item = getQuestion(groupPosition);
            if (item == null || item.getQuestion() == null || item.getQuestion().getAnswerType() == null) {
                return 0;
            }
            return item.getQuestion().getAnswerType().getType();
        }

        @Override
        public int getGroupTypeCount() {
            // Must be larger than every answer type value, or recycled views could be given to the
            // wrong layout.
            return 10;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final QuestionnaireFragment fragment = this.fragment.get();
            if (fragment == null || fragment.isDetached()) {
                // When the fragment is gone, convertView is returned unchanged, and it may be null
                // here.
                return convertView;
            }
            final QuestionItem item = getQuestion(groupPosition);
            int type = getGroupType(groupPosition);
            // Short text answer: the same write-back as type 5, plus a unit label.
            if (1 == type) { // 短填空
                final ShortBlankHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ad_questionnaire_list_item_fill_blanks_short, null);
                    holder = new ShortBlankHolder();
                    holder.idView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_short_id_tv);
                    holder.titleView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_short_title_tv);
                    holder.answerInput = (EditText) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_short_answer_et);
                    holder.unitView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_short_unit_tv);
                    // 禁用长按事件
                    holder.answerInput.setLongClickable(false);
                    convertView.setTag(holder);
                } else {
                    holder = (ShortBlankHolder) convertView.getTag();

                    /** NOTE : remove TextChangeListener **/
                    holder.answerInput.clearTextChangedListeners();
                    holder.answerInput.setOnFocusChangeListener(null);
                }
                if (item == null || item.getQuestion() == null) {
                    return convertView;
                }
                holder.titleView.setText(buildTitle(item));
                bindBlankInput(groupPosition, holder.answerInput, item.getQuestion());
                // The label is emptied as well as hidden so that a recycled row cannot show
                // another question's unit.
                if (TextUtils.isEmpty(item.getQuestion().getUnitName())) {
                    holder.unitView.setText("");
                    holder.unitView.setVisibility(View.GONE);
                } else {
                    holder.unitView.setText(item.getQuestion().getUnitName());
                    holder.unitView.setVisibility(View.VISIBLE);
                }
            } else if (2 == type) { // 是非题
                final JudgmentHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ad_questionnaire_list_item_judgment, null);
                    holder = new JudgmentHolder();
                    holder.idView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_judgment_id_tv);
                    holder.titleView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_judgment_title_tv);
                    holder.yesView = (CheckedTextView) convertView.findViewById(R.id.ad_questionnaire_item_judgment_yes_rb);
                    holder.noView = (CheckedTextView) convertView.findViewById(R.id.ad_questionnaire_item_judgment_no_rb);
                    convertView.setTag(holder);
                } else {
                    holder = (JudgmentHolder) convertView.getTag();
                }
                if (item == null || item.getQuestion() == null) {
                    return convertView;
                }
                holder.titleView.setText(buildTitle(item));
                // Click listeners are replaced on every bind so that they capture the current item
                // rather than the one a recycled view last showed.
                holder.yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.getQuestion().setAnswer(String.valueOf(1));
                        if (!holder.yesView.isChecked()) {
                            holder.yesView.setChecked(true);
                        }
                        holder.noView.setChecked(false);
                        // Focus is reset after the answer is set, ending any text editing
                        // elsewhere and forgetting its caret.
                        resetFocus(fragment);
                    }
                });
                holder.noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.getQuestion().setAnswer(String.valueOf(2));
                        if (!holder.noView.isChecked()) {
                            holder.noView.setChecked(true);
                        }
                        holder.yesView.setChecked(false);
                        resetFocus(fragment);
                    }
                });
                // Any answer other than "1" or "2", including null, shows both choices unchecked.
                if (String.valueOf(1).equals(item.getQuestion().getAnswer())) {
                    holder.yesView.setChecked(true);
                    holder.noView.setChecked(false);
                } else if (String.valueOf(2).equals(item.getQuestion().getAnswer())) {
                    holder.yesView.setChecked(false);
                    holder.noView.setChecked(true);
                } else {
                    holder.yesView.setChecked(false);
                    holder.noView.setChecked(false);
                }
            } else if (3 == type || 4 == type) { // 单选、多选
                final BlankHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ad_questionnaire_list_item_blank, null);
                    holder = new BlankHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_blank_title_tv);
                    convertView.setTag(holder);
                } else {
                    holder = (BlankHolder) convertView.getTag();
                }
                if (item == null || item.getQuestion() == null) {
                    return convertView;
                }
                holder.titleView.setText(buildTitle(item));
            } else if (5 == type) { // 长填空
                final LongBlankHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ad_questionnaire_list_item_fill_blanks_long, null);
                    holder = new LongBlankHolder();
                    holder.idView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_long_id_tv);
                    holder.titleView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_long_title_tv);
                    holder.answerInput = (EditText) convertView.findViewById(R.id.ad_questionnaire_item_fill_blanks_long_answer_et);
                    // 禁用长按事件
                    holder.answerInput.setLongClickable(false);
                    convertView.setTag(holder);
                } else {
                    holder = (LongBlankHolder) convertView.getTag();

                    /** NOTE : remove TextChangeListener **/
                    holder.answerInput.clearTextChangedListeners();
                    holder.answerInput.setOnFocusChangeListener(null);
                }
                if (item == null || item.getQuestion() == null) {
                    return convertView;
                }
                holder.titleView.setText(buildTitle(item));
                bindBlankInput(groupPosition, holder.answerInput, item.getQuestion());
            } else {
                final BlankHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.ad_questionnaire_list_item_blank, null);
                    holder = new BlankHolder();
                    holder.idView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_blank_id_tv);
                    holder.titleView = (TextView) convertView.findViewById(R.id.ad_questionnaire_item_blank_title_tv);
                    convertView.setTag(holder);
                } else {
                    holder = (BlankHolder) convertView.getTag();
                }
                if (item == null || item.getQuestion() == null) {
                    return convertView;
                }
                holder.titleView.setText(buildTitle(item));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // True tells the list it can match rows across refreshes by getGroupId and getChildId,
            // which here are hash codes.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for taps on option rows to reach the click listeners set
            // in getChildView.
            return true;
        }
    }
}
