/*
 * Shows a dialog for editing a list of tags as coloured buttons followed by an autocomplete text
 * field, wrapped into rows that fit the available width. onCreate reads the tag list and the
 * suggestion list from the arguments, builds one button per tag and lays them out. Pressing Enter
 * or picking a suggestion selects a tag, while tapping a button or pressing delete in an empty
 * field deselects one. Every change rebuilds the rows through relayoutTags, which also replaces
 * the input field. Save hands the TagInfo list, including deselected entries marked hidden, to the
 * target fragment, and Cancel hands back nothing.
 */
package com.zenvitia.quickly.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.adapter.AutoCompleteAdapter;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.notibar.DisplayUtil;

import java.util.ArrayList;

public class AppTagDialogFragment extends DialogFragment implements View.OnKeyListener {

    private final String logTag="AppTagDialogFragment_RB";
    private Activity activity;
    private View dialogView;

    /**
     * Entries stay here after deselection, because deselectTag only marks them hidden and
     * unpinned; this whole list is returned on save.
     */
    private ArrayList<TagInfo> tags;//distinct tags selected
    private ArrayList<String> allTags;//all tags, used for autocomplete
    /**
     * The order here is the display order; relayoutTags walks it and the delete key removes its
     * last element.
     */
    private ArrayList<Button> tagButtons;//tag buttons shown

    private LinearLayout tagsDisplayView;
    private ArrayList<LinearLayout> rowLayouts;//all rows
    private AutoCompleteTextView tagInput;

    /**
     * Rebuilds the rows from scratch. Each button counts as the larger of its measured width and
     * the estimate kept in its tag, plus 10dp spacing, and a button that would push a row past the
     * total width starts a new row. For example, with 960px available, 10dp as 30px and buttons of
     * 300, 400 and 250px, the running width goes 330, 760, then 1040, so the third button starts
     * row two at 250.
     */
    private void relayoutTags() {

        int totalWidth=tagsDisplayView.getWidth();
        // Before layout the container reports a width of 0, as it does during onCreate, so a width
        // of 320dp is assumed.
        if(totalWidth<DisplayUtil.dpToPx(getActivity(), 10)) { //minimum threshold
            totalWidth = DisplayUtil.dpToPx(getActivity(), 320);
        }


        Log.d(logTag, "totalWidth : " + totalWidth);
        if(rowLayouts ==null){
            rowLayouts =new ArrayList<LinearLayout>();
        }
        else{
            // Buttons must be detached from their old rows before they can be added to new ones,
            // because a view can have only one parent.
            for(LinearLayout layout : rowLayouts){
                layout.removeAllViews();
            }
        }
        tagsDisplayView.removeAllViews();
        LinearLayout currentRowLayout=new LinearLayout(getActivity());
        // Starts true so the first button always opens a row.
        boolean needNewRow=true;
        if(tagButtons.size()>0){
            int currentWidth=0;
            for(Button tb : tagButtons){
                int width=tb.getWidth();
                int guessWidth=Integer.parseInt(tb.getTag().toString());
                if(guessWidth>width){
                    width = guessWidth;
                }

                currentWidth+=width+DisplayUtil.dpToPx(getActivity(), 10);
                if(currentWidth>totalWidth){
                    needNewRow=true;
                    // The new row's running width starts with this button alone, without the
                    // spacing.
                    currentWidth=width;
                }
                Log.d(logTag,"total:"+currentWidth+" width:"+tb.getWidth() +" guess:"+guessWidth +" length:"+tb.getText().length()+" "+tb.getText());
                if(needNewRow) {
                    needNewRow=false;
                    currentRowLayout=newRowLayout();
                }
                currentRowLayout.addView(tb);
            }
            // The input gets its own row when the last row is more than two thirds full; in the
            // example 250 is below 640, so the input joins row two.
            if(currentWidth>totalWidth*2/3){
                currentRowLayout = newRowLayout();
            }
            addTagInput(currentRowLayout);
        }
        else{
            // With no buttons, the input goes straight into the container rather than into a row.
            addTagInput(tagsDisplayView);
        }

    }

    /**
     * A new field replaces the old one on every layout, so text typed into the old field does not
     * carry over; the old field's focus is cleared first and the new field takes focus.
     */
    private void addTagInput(LinearLayout parentLayout) {
        /* generate input */
        if(tagInput!=null){
            tagInput.clearFocus();
        }
        tagInput=new AutoCompleteTextView(getActivity());
        tagInput.setSingleLine(true);
        tagInput.setOnKeyListener(this);

        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, allTags);
        tagInput.setAdapter(adapter);
        // Suggestions appear after one typed character.
        tagInput.setThreshold(1);
        tagInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addTag(adapter.getEntry(position));

                tagInput.setText("");
            }
        });
        // Weight 1 lets the field take up the rest of the row.
        LinearLayout.LayoutParams tagInputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        tagInputParams.setMargins(5, 5, 5, 5);
        tagInput.setLayoutParams(tagInputParams);
        parentLayout.addView(tagInput);
        tagInput.requestFocus();
    }

    private void addTag(String text) {
        String tag=text.trim().replace("\n","");
        if(tag==null || "".equals(tag)){
            return;
        }
        selectTag(tag);
        relayoutTags();
    }

    private void createTagButton(String buttonText,boolean pinned) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
        buttonParams.setMargins(10, 5, 0, 5);
        Button b=new Button(getActivity());
        b.setText(buttonText);
        b.setTextColor(Color.WHITE);
        b.setTextSize(16);
        b.setLayoutParams(buttonParams);
        b.setBackgroundResource(R.drawable.tag_rounded_corners);

        // The cast requires tag_rounded_corners to inflate to a GradientDrawable; pinned tags get
        // the darker fill.
        GradientDrawable sd = (GradientDrawable)b.getBackground();
        if(pinned){
            sd.setColor(Color.parseColor("#5C6BC0"));
        }
        else{
            sd.setColor(Color.parseColor("#9FA8DA"));
        }
        // Clearing the minimum sizes lets the button shrink to its text plus 5dp padding.
        b.setMinWidth(0);
        b.setMinHeight(0);
        b.setMinimumWidth(0);
        b.setMinimumHeight(0);
        b.setPadding(DisplayUtil.dpToPx(getActivity(), 5), DisplayUtil.dpToPx(getActivity(), 5), DisplayUtil.dpToPx(getActivity(), 5), DisplayUtil.dpToPx(getActivity(), 5));
        Rect bounds = new Rect();
        Paint textPaint = b.getPaint();
        textPaint.getTextBounds(b.getText().toString(), 0, b.getText().length(), bounds);
        // The text width plus 11dp is stored as an Integer, which relayoutTags parses back and
        // uses while the button is unmeasured and reports a width of 0.
        b.setTag(bounds.width()+DisplayUtil.dpToPx(getActivity(), 11));
        b.setSingleLine();
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping removes the button but only hides its TagInfo.
                deselectTag(((Button) v).getText().toString());
                tagButtons.remove(v);
                relayoutTags();
            }
        });
        tagButtons.add(b);
    }

    private void loadTags(ArrayList<TagInfo> tagArr) {
        tagButtons=new ArrayList<Button>();
        if(tagArr!=null ) {
            for (TagInfo tagInfo : tagArr) {
                // isLocked decides the fill colour, darker for locked tags.
                createTagButton(tagInfo.getName(), tagInfo.isLocked());
            }
        }
    }

    private LinearLayout newRowLayout() {
        LinearLayout row= new LinearLayout(getActivity());
        // Each row is recorded in rowLayouts and appended to the container so that the next
        // relayout can empty it.
        LinearLayout.LayoutParams rowParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(rowParam);
        rowLayouts.add(row);
        tagsDisplayView.addView(row);
        return row;
    }

    private void selectTag(String tag){
        if(tag==null ||"".equals(tag)){
            return;
        }

        if(tags==null){
            tags=new ArrayList<TagInfo>();
        }
        if(tagButtons==null){
            tagButtons=new ArrayList<Button>();
        }

        // A TagInfo with the same name is reused, so selecting a tag again after deselecting it
        // adds no duplicate entry.
        boolean missing=true;
        for(TagInfo tagInfo : tags){
            if(tag.equals(tagInfo.getName())){
                tagInfo.setHidden(false);
                tagInfo.setPinned(true); //default PINNED
                tagInfo.setLocked(true);

                missing=false;
                break;
            }
        }
        if(missing){
            TagInfo newInfo =new TagInfo();
            newInfo.setPinned(true); //default PINNED
            newInfo.setHidden(false);
            newInfo.setLocked(true);
            newInfo.setName(tag);
            tags.add(newInfo);
        }

        boolean buttonMissing=true;
        // Every matching button is recoloured to the pinned colour; a new pinned button is
        // appended at the end only when none matches.
        for(Button button : tagButtons){
            if(tag.equals(button.getText())){
                button.setBackgroundResource(R.drawable.tag_rounded_corners);
                GradientDrawable sd = (GradientDrawable)button.getBackground();
                sd.setColor(Color.parseColor("#5C6BC0"));
                buttonMissing=false;
            }
        }
        if(buttonMissing){
            createTagButton(tag, true);
        }
    }

    private void deselectTag(String tag){
        if(tag==null ||"".equals(tag)){
            return;
        }
        if(tags==null  || tags.size()==0 ){

        }else{
            // Matching entries stay in the list, and their locked state is left as it was.
            for(TagInfo tagInfo : tags){
                if(tag.equals(tagInfo.getName())){
                    tagInfo.setHidden(true);
                    tagInfo.setPinned(false);
                }
            }
        }
    }

    public AppTagDialogFragment() {
    }

    public AlertDialog buildDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle(activity.getResources().getString(R.string.edit_tags))
                .setPositiveButton(activity.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Text still in the field is selected before saving, without a relayout
                        // because the dialog is closing.
                        if (tagInput.getText()!=null && !"".equals(tagInput.getText().toString().trim())){
                            selectTag(tagInput.getText().toString().trim());
                        }
                        Intent intent = new Intent();
                        // Save delivers result 101 with the tag list and Cancel delivers 102 with
                        // no data, both under request 104; a target fragment must have been set,
                        // or getTargetFragment returns null here.
                        intent.putExtra("tagArr", tags);
                        getTargetFragment().onActivityResult(104, 101, intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getTargetFragment().onActivityResult(104, 102, null);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog=builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //show the keyboard with the dialog

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the string lookups in buildDialog.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold both keys; a null tagArr is tolerated, because loadTags skips it
        // and selectTag creates the list.
        tags = (ArrayList<TagInfo>) getArguments().getSerializable("tagArr");
        allTags=(ArrayList<String>) getArguments().getSerializable("allTags");

        dialogView=getActivity().getLayoutInflater().inflate(R.layout.alertdialog_tag, null);
        tagsDisplayView = (LinearLayout) dialogView.findViewById(R.id.tagsDisplayView);
        loadTags(tags);

        // Runs before the dialog is shown, so the 320dp fallback width applies.
        relayoutTags();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean catchEvent=false;
        if(keyCode==KeyEvent.KEYCODE_ENTER){
            // Runs for every Enter action; once the down event has cleared the field, the up event
            // finds it empty and addTag ignores it.
            addTag(tagInput.getText().toString());
            tagInput.setText("");
        }
        else if(keyCode==KeyEvent.KEYCODE_DEL){
            catchEvent=true;
            // Delete events other than key-down are consumed; on key-down false is returned, so
            // the field's own deletion still runs.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return (catchEvent);
            // Only an empty field removes the last button, which also hides its TagInfo.
            if (tagInput.length() == 0 && tagButtons.size()>0) {
                Button lastButton=tagButtons.get(tagButtons.size()-1);
                deselectTag(lastButton.getText().toString());
                tagButtons.remove(lastButton);
                relayoutTags();
            }
        }
        return false;
    }
}
