/*
 * Full-screen dialog for choosing the app language from a fixed list of locale codes, with static
 * lookups that turn a code into its native display name or an English name. onCreateView builds
 * the list, pre-checks the code stored under the language preference key, or the first entry when
 * nothing is stored, and records each tap in currentSelected. Select gives the chosen code to the
 * callback and dismisses, and outside the first-run case it also asks ChatRoomManagement to
 * request the room list. In the first-run case onStart hides the close button, so a choice has to
 * be made.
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

import com.chartbeat.androidsdk.Tracker;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.base.BaseDialogFragment;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanguageDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    private boolean isFirstOpenApp = false;
    /**
     * Row order of the list and the range of currentSelected; every code here is a key in both
     * JSON strings below, and entry 0 is the default when no preference is stored.
     */
    public static String[] jshLanguagesList = {"en", "da", "de", "es", "fr","fr-rCA", "in","it","ms","nl", "nb", "pt-rBR", "pt", "fi", "sv", "fil", "vi", "tr", "el", "th", "zh", "ja", "ko", "ru"};
    /**
     * Written with single quotes, which org.json's lenient parser accepts; each language's name
     * appears as written in that language.
     */
    public static String jshLanguagesJson="{'en': 'English','vi': 'Tiếng Việt','th': 'ไทย','fil': 'Tagalog','es': 'Español','zh': '中国 (简体)','da': 'Danske','fi': 'Suomi','fr-rCA': 'Français (Canada)','de': 'Deutsch','in': 'Indonesian','it': 'Italiano','ja': '日本人','nl': 'Nederlanders','fr': 'Français','el': 'Ελληνική','ko': '한국어','ms': 'Melayu','nb': 'Norsk','pt-rBR': 'Português (Brasil)','pt': 'Português (Portugal)','sv': 'Svenska','tr': 'Türk','ru': 'русский'}";

    /**
     * Same keys as jshLanguagesJson but with English names, read by getNameLanguageForServer.
     */
    public static String supportedLanguagesJson="{'en': 'English','vi': 'Vietnamese','th': 'Thai','fil': 'Filipino','es': 'Spanish','zh': 'Chinese (Simplified)','da': 'Danish','fi': 'Finnish','fr-rCA': 'French (Canada)','de': 'German','in': 'Indonesian','it': 'Italian','ja': 'Japanese','nl': 'Dutch','fr': 'French','el': 'Greek','ko': 'Korean','ms': 'Malay','nb': 'Norwegian','pt-rBR': 'Portuguese (Brazil)','pt': 'Portuguese (Portugal)','sv': 'Swedish','tr': 'Turkish','ru': 'Russian'}";

    /**
     * Parses jshLanguagesJson on every call and returns the name for the code, or null when the
     * key is missing or parsing fails; for example "de" gives "Deutsch".
     */
    public static String getNameLanguageForShow(String locale)
    {
        JSONObject jsonObject;

        try
        {
            jsonObject = new JSONObject(jshLanguagesJson);

            if(jsonObject.has(locale))
                return jsonObject.getString(locale);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup against supportedLanguagesJson, so "de" gives "German"; unknown codes give null.
     */
    public static String getNameLanguageForServer(String locale)
    {
        JSONObject jsonObject;

        try
        {
            jsonObject = new JSONObject(supportedLanguagesJson);

            if(jsonObject.has(locale))
                return jsonObject.getString(locale);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    private ListView lstLanguage;
    private View btnSelect;
    private Button btnClose;
    private ArrayAdapter<String> languageAdapter;
    /**
     * Index into jshLanguagesList of the chosen row. If the stored code is not in the list it
     * keeps its previous value, 0 on first creation, while no row is checked.
     */
    private int currentSelected;

    public boolean isFirstOpenApp()
    {
        return isFirstOpenApp;
    }

    public void setIsFirstOpenApp(boolean isFirstOpenApp)
    {
        this.isFirstOpenApp = isFirstOpenApp;
    }

    @Override
    public void onClick(View v)
    {
        // As in the items dialog, select without a callback leaves the dialog open, but the room
        // list request below still runs outside the first-run case.
        if (v == btnSelect)
        {

            if (callBack != null)
            {
                callBack.chooseLanguage(jshLanguagesList[currentSelected]);
                this.dismiss();
            }
            if(!isFirstOpenApp)
            {
                ChatRoomManagement.getInstance().requestRoomList();
            }
        } else if (v == btnClose)
        {
            this.dismiss();
        }
    }

    ChooseLanguageDialogFragmentCallBack callBack;

    public interface ChooseLanguageDialogFragmentCallBack
    {
        public void chooseLanguage(String selectedLanguageCode);
    }

    public ChooseLanguageDialogFragmentCallBack getCallBack()
    {
        return callBack;
    }

    public void setCallBack(ChooseLanguageDialogFragmentCallBack callBack)
    {
        this.callBack = callBack;
    }

    //Override to completely override the Dialog background
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // A plain Dialog with no title and a transparent background, so the inflated layout draws
        // everything, dimmed at 0.9 behind.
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
            // Fills the screen with the dialog window on every start.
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
        View rootView = inflater.inflate(R.layout.choose_language_fragment, container, false);

        findViews(rootView);
        // Rows show the name from getNameLanguageForShow rather than the raw code; each row is
        // inflated anew and its tick and opacity follow lstLanguage.isItemChecked.
        languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.checkable_language_item, jshLanguagesList)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.checkable_language_item, null);
                ImageView imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
                TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
                String content = getItem(position);
                tvContent.setText(getNameLanguageForShow(content));
                if (lstLanguage.isItemChecked(position))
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
        lstLanguage.setAdapter(languageAdapter);
        // The key must match the one used wherever the chosen code is saved, or nothing will be
        // pre-checked.
        String currentLanguageCode = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE");
        if (currentLanguageCode != null)
        {
            for (int i = 0; i < jshLanguagesList.length; i++)
            {
                // Stops at the first match; for example a stored "pt-rBR" checks row 11 and sets
                // currentSelected to 11.
                if (jshLanguagesList[i] != null && jshLanguagesList[i].equals(currentLanguageCode))
                {
                    currentSelected = i;
                    lstLanguage.setItemChecked(i, true);
                    break;
                }
            }
        } else
        {
            currentSelected = 0;
            lstLanguage.setItemChecked(0, true);
        }
        lstLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the index is kept here; the visible tick comes from lstLanguage's own
                // checked state, which the redraw below reads.
                currentSelected = position;
                languageAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports a view of this screen to Chartbeat each time the dialog resumes, with the id and
        // title taken from string resources.
        Tracker.trackView(getString(R.string.chartbeats_choose_language_id),getString(R.string.chartbeats_choose_language));
    }

    /**
     * Must run before the views are used; it registers this fragment as the click handler for
     * select and close, which onClick tells apart by view identity.
     */
    private void findViews(View rootView)
    {
        lstLanguage = (ListView) rootView.findViewById(R.id.lstLanguage);
        btnSelect = rootView.findViewById(R.id.btnSelect);
        btnClose = (Button) rootView.findViewById(R.id.btnClose);
        btnSelect.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

}
