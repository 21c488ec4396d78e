/*
 * A modal edit form for a scrap's title and tags, built by show() from the edit layout and an
 * AlertDialog. OK passes both trimmed strings to the Callback. Cancel only closes the form. The
 * tag button opens TagSelectDialog and writes its choice back into the tags field. The listeners
 * find views through the dialog field, so they only work after show() has created it.
 */
package jp.brarilio.android.escrapfree;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditDialog {
    
    /**
     * Reply interface for OK and cancel. The shown listeners only ever call onClickOk.
     */
    interface Callback {
        void onClickOk(String title, String tags);
        void onClickCancel();
    }
    
    /**
     * Set by each show() call. Every listener looks up its views through it.
     */
    private AlertDialog dialog;
    /**
     * Replaced on each show(), so one instance reports to whichever caller opened it last.
     */
    private Callback callback; 
        
    private View.OnClickListener tagListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes the field's current text so TagSelectDialog starts from the tags already
            // entered.
            final EditText text 
                = (EditText) dialog.findViewById(R.id.TagsText);
            
            TagSelectDialog tagSel = new TagSelectDialog();
            tagSel.show(
                    v.getContext(),
                    text.getText().toString(),
                    new TagSelectDialog.Callback() {
                        public void onClickOk(String[] tags) {
                            
                            final EditText text = (EditText) dialog.findViewById(R.id.TagsText);
                            
                            // Joins the chosen tags with ", " after each one, including the last.
                            // Example: ["a","b"] becomes "a, b, ". The OK trim then leaves "a, b,"
                            // with a trailing comma.
                            StringBuffer buf = new StringBuffer();
                            for (String tag : tags) {
                                buf.append(tag);
                                buf.append(", ");
                            }
                            
                            text.setText(buf.toString());
                        }
            
                        public void onClickCancel() {
                        }
                    }
            );
        }
    };
    
    private View.OnClickListener okListener
        = new View.OnClickListener() {
        public void onClick(View v) {
            
            final EditText titleText
                = (EditText) dialog.findViewById(R.id.TitleText);
            final EditText tagsText 
                = (EditText) dialog.findViewById(R.id.TagsText);
            // Calls the callback before dismissing. Leading and trailing spaces are trimmed from
            // both values.
            callback.onClickOk(
                titleText.getText().toString().trim(), 
                tagsText.getText().toString().trim());
            dialog.dismiss();
        }
    };

    private View.OnClickListener cancelListener
        = new View.OnClickListener() {
    
        // Closes the dialog without calling callback.onClickCancel.
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Builds a new view and AlertDialog on every call and fills the fields with the given title
     * and tags. The dialog field is set just before show, which the listeners need.
     */
    public void show(Context context, String title, String tags, Callback callback) {
        this.callback = callback;
        
        LayoutInflater inflater 
            = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        View editView = inflater.inflate(R.layout.edit, null);
        
        TextView titleView = (TextView) editView.findViewById(R.id.TitleText);
        titleView.setText(title);
        
        TextView tagsView = (TextView) editView.findViewById(R.id.TagsText);
        tagsView.setText(tags);
        
        Button tagButton 
            = (Button) editView.findViewById(R.id.TagsSelectButton);
        tagButton.setOnClickListener(tagListener);
        
        Button editButton 
            = (Button) editView.findViewById(R.id.OkButton);
        editButton.setOnClickListener(okListener);
        
        Button cancelButton
            = (Button) editView.findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(cancelListener);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.edit);
        builder.setView(editView);
        dialog = builder.create();
        dialog.show();
    }
}
