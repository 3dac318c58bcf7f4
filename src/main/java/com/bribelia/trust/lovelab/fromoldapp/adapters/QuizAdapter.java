/*
 * Shows a list of quiz questions, each with four radio choices, and collects the answers the user
 * picks. getView fills in the question text and choice labels and installs a listener on each
 * row's radio group. When a choice is checked, the listener builds a QuizAnswer from the question
 * and choice ids and uses the picked map to drop that question's earlier answer. It then appends
 * the new one through setAnswer to answers, the list getAnswer hands out. Each position is its own
 * view type, so a recycled row only ever comes back for the same question.
 */
package com.bribelia.trust.lovelab.fromoldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.Choice;
import com.bribelia.trust.lovelab.entity.QuizAnswer;
import com.bribelia.trust.lovelab.entity.QuizQuestion;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.newuistuff.NewGenerateQuiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizAdapter extends ArrayAdapter<QuizQuestion> {

    /**
     * Must be a NewGenerateQuiz activity, because getView casts it to that type for every setFont
     * call.
     */
    Context mContext;
    List<QuizQuestion> question;
    /**
     * Overwritten with the current row's choices on each bind. The listener reads the question
     * list afresh instead of this shared field.
     */
    Choice[] choices;
    /**
     * Holds answers in the order they were picked. The 4 is only an initial capacity; the list
     * grows past it.
     */
    ArrayList<QuizAnswer> answers;
    /**
     * Maps a row position to the entry it last added to answers, so that entry can be found and
     * removed when the pick changes.
     */
    private final Map<Integer, QuizAnswer> picked = new HashMap<>();

    public QuizAdapter(Context context, List<QuizQuestion> question) {
        super(context, R.layout.quiz_listitems, question);
        mContext = context;
        this.question = question;

        // Expects no null entries in the list, since each one's getChoice is called here.
        for (int i = 0; i < question.size(); i++) {
            Logger.debug(" " + question.get(i).getChoice() + question.get(i).getText());
        }
        answers = new ArrayList<QuizAnswer>(4);

    }

    @Override
    public void clear() {

        // Only this adapter's own reference is replaced. After this, getViewTypeCount reports one
        // type and getView's lookup fails, so getView returns views without rebinding them.
        question = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so picks made later still show up in it.
     */
    public ArrayList<QuizAnswer> getAnswer() {
        return answers;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With one type per position, ListView only hands getView a convertView built for that
        // same position. A row's checked radio button therefore stays with its question.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        QuizViewHolder viewHolder;

        Logger.debug(" chk adapter ");
        if (v == null) {
            viewHolder = new QuizViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.quiz_listitems, parent, false);
            viewHolder.quesTxt = (TextView) v.findViewById(R.id.ques_txt);
            viewHolder.mOpt1 = (RadioButton) v.findViewById(R.id.radioOpt1);
            viewHolder.mOpt2 = (RadioButton) v.findViewById(R.id.radioOpt2);
            viewHolder.mOpt3 = (RadioButton) v.findViewById(R.id.radioOpt3);
            viewHolder.mOpt4 = (RadioButton) v.findViewById(R.id.radioOpt4);
            viewHolder.mOpts = (RadioGroup) v.findViewById(R.id.radioAns);
            v.setTag(viewHolder);
        } else {

            viewHolder = (QuizViewHolder) v.getTag();
        }
        // If the lookup throws, for example for a position past the end after clear, the view is
        // returned without being rebound.
        try {
            choices = question.get(position).getChoice();
        } catch (Exception e) {
            return v;
        }

        // The question needs at least four choices; with fewer, this throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.mOpt1.setText(choices[0].getText());
        viewHolder.mOpt2.setText(choices[1].getText());
        viewHolder.mOpt3.setText(choices[2].getText());
        viewHolder.mOpt4.setText(choices[3].getText());
        viewHolder.quesTxt.setText(question.get(position).getText());

        AppUtils.setFont((NewGenerateQuiz) mContext, viewHolder.quesTxt, null, null, false);
        // Stores the row position in the group's tag, which the listener reads back for its log
        // line only.
        viewHolder.mOpts.setTag(Integer.valueOf(position));
        AppUtils.setFont((NewGenerateQuiz) mContext, viewHolder.mOpt1, false);
        AppUtils.setFont((NewGenerateQuiz) mContext, viewHolder.mOpt2, false);
        AppUtils.setFont((NewGenerateQuiz) mContext, viewHolder.mOpt3, false);
        AppUtils.setFont((NewGenerateQuiz) mContext, viewHolder.mOpt4, false);

        // Each bind sets a new listener in place of the old one. The captured position ties the
        // listener to this row's question.
        viewHolder.mOpts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.error("which pos " + ((Integer) group.getTag()).intValue() + " " + group.getCheckedRadioButtonId());
                QuizAnswer answer = new QuizAnswer();
                // Example: picking option 2 and then option 3 on question 0 removes the first
                // answer before the second is stored, so answers keeps one entry for that
                // question.
                QuizAnswer previous = picked.remove(position);
                if (previous != null) {
                    answers.remove(previous);
                }
                // An id outside the four, such as -1 when the group is cleared, leaves no answer
                // for this question.
                switch (checkedId) {
                    case R.id.radioOpt1:
                        answer.setChoiceId(question.get(position).getChoice()[0].getChoiceId());
                        answer.setQuestionId(question.get(position).getQuestionId());
                        Logger.error("radio values " + answer.getQuestionId() + " " + answer.getChoiceId());
                        break;
                    case R.id.radioOpt2:
                        answer.setChoiceId(question.get(position).getChoice()[1].getChoiceId());
                        answer.setQuestionId(question.get(position).getQuestionId());
                        Logger.error("radio values " + answer.getQuestionId() + " " + answer.getChoiceId());
                        break;
                    case R.id.radioOpt3:
                        answer.setChoiceId(question.get(position).getChoice()[2].getChoiceId());
                        answer.setQuestionId(question.get(position).getQuestionId());
                        Logger.error("radio values " + answer.getQuestionId() + " " + answer.getChoiceId());
                        break;
                    case R.id.radioOpt4:
                        answer.setChoiceId(question.get(position).getChoice()[3].getChoiceId());
                        answer.setQuestionId(question.get(position).getQuestionId());
                        Logger.error("radio values " + answer.getQuestionId() + " " + answer.getChoiceId());
                        break;
                    default:
                        return;
                }
                // Re-picking for one question replaces the earlier entry.
                picked.put(position, answer);
                setAnswer(answer);
            }
        });

        return v;
    }

    @Override
    public int getViewTypeCount() {

        // ListView needs at least one view type, so an empty list still reports one.
        return Math.max(1, question.size());
    }

    /**
     * Appends without checking for duplicates. Only the listener's picked map keeps answers to one
     * per question.
     */
    public void setAnswer(QuizAnswer answer) {
        answers.add(answer);
    }

    private static class QuizViewHolder {
        TextView quesTxt;
        RadioGroup mOpts;
        RadioButton mOpt1;
        RadioButton mOpt2;
        RadioButton mOpt3;
        RadioButton mOpt4;
    }

}
