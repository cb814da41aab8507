/*
 * Lets the user type a barcode number by hand, validates it and opens PlaceResultActivity with
 * that barcode. onCreate sets the layout, applies fonts through refreshUI and hides the clear
 * button until the field holds text; a text listener then shows or hides it on each edit. Tapping
 * done calls isValid, which shows an alert and stops on failure. Otherwise the barcode goes to the
 * result screen as the "barcode" extra. The finish override pairs the closing animation with the
 * opening one set in onCreate.
 */
package com.brirafen.itzy.Place;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Common.CustomViews.DoneButton;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;

import me.grantland.widget.AutofitTextView;

public class BarcodeDirectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);

        // 페이지 효과 추가
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // 레이아웃 설정
        setContentView(R.layout.activity_barcode_direct);

        // 폰트 설정
        refreshUI();

        // -------------------------------------
        // 지우기 버튼
        // --------------------------------------
        ImageButton deleteButton = this.findViewById(R.id.barcode_direct_clear_button);
        // Hiding starts at alpha 0 because the field is empty when the screen opens; the listener
        // below is what changes it later.
        deleteButton.setAlpha(0.0f);

        // -------------------------------------
        // 바코드 번호 텍스트
        // --------------------------------------
        EditText textField = findViewById(R.id.place_direct_textfield);

        // Placeholder
        textField.setHint(this.getString(R.string.kSTRING_DIRECT_INVALID));

        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Looks the button up by id on each change instead of reusing the outer local, so
                // it works from inside the anonymous listener.
                ImageButton deleteButton = findViewById(R.id.barcode_direct_clear_button);
                // Typing "1" gives length 1 and shows the button. doDeleteText sets the text to
                // null, which the EditText treats as empty, so this runs again with length 0 and
                // hides it.
                if (charSequence.toString().length() > 0) {
                    deleteButton.setAlpha(1.0f);
                } else {
                    deleteButton.setAlpha(0.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /****************************************
     UI 관련
     ****************************************/
    // 화면 세팅
    public void refreshUI() {
        // 폰트 설정
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        // refreshUI must run after setContentView, since each view below is found by id in the
        // inflated layout; every call loads all three font files from assets again.
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        // UI 매핑
        AutofitTextView titleView = findViewById(R.id.place_direct_navititleview);
        AutofitTextView sTitleView = findViewById(R.id.stadium_titleview);
        EditText textField = findViewById(R.id.place_direct_textfield);

        // UI 설정
        titleView.setTypeface(boldFont);
        sTitleView.setTypeface(lightFont);
        textField.setTypeface(regularFont);
        DoneButton doneButton = findViewById(R.id.place_direct_donebutton);
        doneButton.setTypeface(boldFont);

    }

    /**
     * Every way of closing this screen ends here, including doBack through back(), so the exit
     * animation is applied uniformly after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        // 페이지 효과 추가
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);

    }

    /****************************************
     버튼 관련
     ***************************************/


    // 돌아가기 버튼
    public void doBack(View view) {
        back();
    }
    public void back() {
        finish();
    }

    // 확인 버튼
    public void doDone(View view) {
        // When isValid returns false it has already shown the alert, so this method just does
        // nothing.
        if (isValid()) {
            // 입력된 데이터 받아오기
            String theBarcode = ((EditText)findViewById(R.id.place_direct_textfield)).getText().toString();

            // 결과 액티비티로 이동
            Intent intent = new Intent(this, PlaceResultActivity.class);
            intent.putExtra("barcode", theBarcode);
            // The barcode is read again here after isValid read it, so both use the field's
            // current text.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    // 지우기 버튼
    public void doDeleteText(View view) {
        ((EditText)findViewById(R.id.place_direct_textfield)).setText(null);
    }


    // ----------------------------------------------
    // 입력이 유효한지 확인을 한다.
    // ----------------------------------------------
    public boolean isValid()
    {
        String theBarcode = ((EditText)findViewById(R.id.place_direct_textfield)).getText().toString();
        Log.d("입력된 바코드 번호", ""+theBarcode);
        GeneralHelper myHelper = GeneralHelper.from(this);

        // With 12 characters the check fails at once. With 13 or more it goes on to the date
        // check, which is only reached when the length passes. Both failures show the same title
        // and message.
        if (theBarcode.length()<13) {
            // 바코드 길이가 13자 미만일 경우 입력 실패 alert 출력 (kSTRING_DIRECT_FAILED)
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), this);
            return false;
        }
        else if (!myHelper.checkPlaceInfoDate(theBarcode)) {
            // 바코드 날짜 확인에 실패한 경우 입력 실패 alert 출력
            showAlertView(this.getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), this);
            return false;
        }



        //그 외에는 통과
        return true;

    }

}
