/*
 * Supplies the help-centre FAQ list rows by querying the Parse class "FAQObject" through
 * ParseQueryAdapter, which calls the factory's create() to fetch rows and then getItemView once
 * per row. The device language is read once at construction, so rows show the German or French
 * question and answer columns when the language code is "de" or "fr", and the default columns
 * otherwise.
 */
package com.draverio.outdoorchef.adapters.helpcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.Locale;

/**
 * Lists every FAQObject row, sorted by "order", which also labels them. The query adds no filter.
 */
public class FaqAdapter extends ParseQueryAdapter<ParseObject> {
    private Context context;
    private String language;

    public FaqAdapter(Context context) {
        super(context, new ParseQueryAdapter.QueryFactory<ParseObject>() {
            public ParseQuery<ParseObject> create() {
                ParseQuery query = new ParseQuery("FAQObject");
                query.orderByAscending("order");
                return query;
            }
        });
        this.context = context;
        // Captured once, so a locale change while this adapter lives does not change the shown
        // text until a new adapter is built.
        this.language = Locale.getDefault().getLanguage();
    }

    @Override
    public View getItemView(ParseObject object, View v, ViewGroup parent) {
        if (v == null) {
            // A recycled row is reused as is and only its texts are overwritten below.
            v = View.inflate(context, R.layout.listitem_faq, null);
        }

        TextView faqQuestionView = (TextView) v.findViewById(R.id.faq_question);
        TextView faqAnswerView = (TextView) v.findViewById(R.id.faq_answer);
        TextView faqOrderView = (TextView) v.findViewById(R.id.faq_order);

        // The number is shown with a dot and space, e.g. order 3 becomes "3. ".
        String order = object.getInt("order") + ". ";
        String question = object.getString("question");
        String answer = object.getString("answer");

        //Check if German or French
        switch (language) {
            // Any other language code matches no case and keeps the default question and answer
            // read above.
            case "de":
                question = object.getString("questionde");
                answer = object.getString("answerde");
                break;
            case "fr":
                question = object.getString("questionfr");
                answer = object.getString("answerfr");
                break;
        }

        faqQuestionView.setText(question);
        faqAnswerView.setText(answer);
        faqOrderView.setText(order);


        return v;
    }
}
