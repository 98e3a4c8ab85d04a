/*
 * Full-screen dialog that lets the user tick one or several strings and hands back one boolean
 * flag per entry. setLstText and setSelectedPosition, plus setSingleChoice, setTitle and
 * setCallBack as needed, must be called before the view is created, because onCreateView reads all
 * of them. The item click listener keeps the ListView's checked rows and the selectedPosition
 * flags in step, and in multiple-choice mode treats the last entry as exclusive of all others.
 * Save gives the flags to the callback and dismisses; close only dismisses.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseItemsDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    private boolean isFirstOpenApp=false;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> lstText;
    private boolean singleChoice;
    /**
     * One flag per row in lstText order; its length drives the restore loop and the last-item
     * rule, so it has to match the number of strings.
     */
    private boolean selectedPosition[];
    private View tvSave;
    private Button btnClose;
    private TextView tvTitle;
    private String title="";


    public void setLstText(ArrayList<String> lstText)
    {
        this.lstText = lstText;
    }

    public void setSelectedPosition(boolean[] selectedPosition)
    {
        // Copies the caller's array so taps inside the dialog do not change it; a null argument
        // throws NullPointerException when its length is read.
        this.selectedPosition=new boolean[selectedPosition.length];
        System.arraycopy(selectedPosition,0,this.selectedPosition,0,selectedPosition.length);
    }

    public void setSingleChoice(boolean singleChoice)
    {
        this.singleChoice = singleChoice;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    ChooseItemsDialogFragmentCallBack callBack;

    public interface ChooseItemsDialogFragmentCallBack
    {
        public void chooseItems(boolean[] selectedPosition);
    }

    @Override
    public void onClick(View v)
    {
        if (v == tvSave)
        {
            // Without a callback, tapping save neither reports nor dismisses, and the dialog stays
            // open.
            if (callBack != null)
            {
                // The callback receives the dialog's own flag array, not a further copy.
                callBack.chooseItems(selectedPosition);
                this.dismiss();
            }
        } else if (v == btnClose)
        {
            this.dismiss();
        }
    }

    public ChooseItemsDialogFragmentCallBack getCallBack()
    {
        return callBack;
    }

    public void setCallBack(ChooseItemsDialogFragmentCallBack callBack)
    {
        this.callBack = callBack;
    }

    //Override to completely override the Dialog background
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // A plain Dialog with no title and a transparent background, so the inflated layout
        // supplies all visible chrome, with the content behind dimmed at 0.9.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.9f);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to fill the screen each time the fragment starts.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        }
        if (isFirstOpenApp)
        {
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.choose_item_fragment, container, false);

        findViews(rootView);
        // The mode decides how ListView itself updates checked rows on a tap, which the click
        // listener below relies on.
        listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);

        // getView inflates a fresh row on every call, ignoring convertView, and styles it from
        // listView.isItemChecked: checked rows show the tick at full opacity, others hide the tick
        // but keep its space and fade the text to half.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.checkable_item, lstText)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.checkable_item, null);
                ImageView imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
                TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
                String content = getItem(position);
                tvContent.setText(content);
                if (listView.isItemChecked(position))
                {
                    imgCheck.setVisibility(View.VISIBLE);
                    tvContent.setAlpha(1f);
                } else
                {
                    imgCheck.setVisibility(View.INVISIBLE);
                    tvContent.setAlpha(.5f);
                }
                return v;
            }


        };
        listView.setAdapter(adapter);
        // Restores the starting ticks from the copied flags before any tap happens.
        for (int i = 0; i < selectedPosition.length; i++)
        {
            if (selectedPosition[i])
            {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // In single choice, or when the last item is newly picked, clear every other selection
                if (singleChoice || (position == selectedPosition.length - 1 && !selectedPosition[position]))
                {
                    // Example with four entries in multiple mode and flags [T,F,T,F]: tapping
                    // entry 3 unchecks rows 0 and 2, clears every flag, and the toggle below then
                    // sets flag 3, giving [F,F,F,T]; in single mode ListView already unchecks the
                    // other rows itself.
                    if (!singleChoice)
                    {
                        for (int i = 0; i < selectedPosition.length; i++)
                        {
                            if (selectedPosition[i])
                            {
                                listView.setItemChecked(i, false);
                            }
                        }
                    }
                    Arrays.fill(selectedPosition, false);
                } else
                {
                    // Newly picking any entry except the last drops the last one, so the last
                    // entry never stays ticked beside others; for example [F,F,T] and a tap on
                    // entry 0 gives [T,F,F].
                    if (!singleChoice && position != selectedPosition.length - 1 && !selectedPosition[position])
                    {
                        selectedPosition[selectedPosition.length - 1] = false;
                        listView.setItemChecked(selectedPosition.length - 1, false);
                    }
                }
                // Flips the tapped flag, matching ListView's own toggle of that row; in single
                // mode the fill above makes this always true, so re-tapping the chosen entry keeps
                // it chosen.
                selectedPosition[position] = !selectedPosition[position];
                // Save becomes visible as soon as any entry is tapped.
                tvSave.setVisibility(View.VISIBLE);
                // Redraws every row so getView reads the new checked states.
                adapter.notifyDataSetChanged();
            }
        });
        tvTitle.setText(title);
        return rootView;
    }

    /**
     * Must run before the views are used; it also makes this fragment the click handler for save
     * and close, which onClick tells apart by comparing view identity.
     */
    private void findViews(View rootView)
    {
        listView = (ListView) rootView.findViewById(R.id.listView);
        tvSave = rootView.findViewById(R.id.tvSave);
        btnClose = (Button) rootView.findViewById(R.id.btnClose);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvSave.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

}
