/*
 * Lets the user choose a vault password by typing digits on a calculator-style keypad and pressing
 * equals twice. The first equals press, while isEnteringFirstTime is true, checks that the
 * displayed text is 4 to 12 characters long, keeps it in enteredPassword, clears the display and
 * shows a confirm dialog. The second equals press compares the new display text with the kept
 * value. On a match, the password and an is_password_set flag are saved through
 * GlobalPreferManager and MainActivity opens. currentDisplayedInput holds the typed digits and is
 * copied into the result TextView after each change.
 */
package com.vellerex.calculatorvault.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PasswordSetActivity extends BaseActivity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView outputResult;
    private Button equal, one, two, three, four,
            five, six, seven, eight, nine, zero, dot, plus, minus,
            multiply, divide, ac, percen;
    private LinearLayout li_clear;
    /**
     * Value from the first accepted entry, kept so the confirmation entry can be compared with it;
     * it is null until that first equals press succeeds.
     */
    private String enteredPassword;
    /**
     * Digits typed so far, starting empty; the reset key and an accepted first entry set it back
     * to empty.
     */
    private String currentDisplayedInput = "";

    /**
     * True while waiting for the first entry and false once it is accepted, which sends the next
     * equals press to the confirmation branch.
     */
    boolean isEnteringFirstTime = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_set_password);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        // Stores ConstantCode.FRAGMENT_PHOTOS under the "fragment" key before the keypad is set
        // up.
        GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_PHOTOS);

        initViews();
    }



    @Override
    protected void initViews() {

        outputResult = findViewById(R.id.result);
        zero = findViewById(R.id.btn_0);
        one = findViewById(R.id.btn_1);
        two = findViewById(R.id.btn_2);
        three = findViewById(R.id.btn_3);
        four = findViewById(R.id.btn_4);
        five = findViewById(R.id.btn_5);
        six = findViewById(R.id.btn_6);
        seven = findViewById(R.id.btn_7);
        eight = findViewById(R.id.btn_8);
        nine = findViewById(R.id.btn_9);
        percen =  findViewById(R.id.btn_percent);
        plus =  findViewById(R.id.btn_plus);
        minus =  findViewById(R.id.btn_minus);
        multiply =  findViewById(R.id.btn_multiply);
        divide = findViewById(R.id.btn_divide);
        dot =  findViewById(R.id.btn_decimal);
        ac =  findViewById(R.id.btn_reset);
        equal =  findViewById(R.id.btn_equals);
        li_clear = findViewById(R.id.li_clear);


        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        zero.setOnClickListener(this);
        percen.setOnClickListener(this);
        plus.setOnClickListener(this);
        minus.setOnClickListener(this);
        multiply.setOnClickListener(this);
        divide.setOnClickListener(this);
        dot.setOnClickListener(this);
        ac.setOnClickListener(this);
        equal.setOnClickListener(this);
        // The clear area is a LinearLayout rather than a Button, so it gets its own listener
        // instead of the shared onClick, which casts every view to Button; it passes the buffer to
        // CommonClass.clear and shows the result.
        li_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
                outputResult.setText(currentDisplayedInput);
            }
        });


        // Prompts for the first entry as soon as the keypad is wired; the last argument is 0 here
        // and 1 for the confirmation prompt later.
        CommonClass.showPasswordDialog(this, getString(R.string.type_your_password),0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Puts the screen back into the first-entry phase before it closes.
        isEnteringFirstTime = true;
        finish();
    }

    @Override
    public void onClick(final View v) {
        // Every view wired to this listener is a Button, so the cast holds, and its label is the
        // text obtainInputValues matches on.
        String inputValue = ((Button) v).getText().toString();

        // Reset empties both the display and the buffer, so the next digit starts a fresh entry.
        if (v.getId() == R.id.btn_reset) {
            outputResult.setText("");
            currentDisplayedInput = "";

        } else if (v.getId() == R.id.btn_equals) {
            // Only digits are ever appended, so length is the digit count: "1234" passes, while
            // "123", an empty display or 13 digits only show the validation toast.
            String currentOutputText = outputResult.getText().toString();

            if (isEnteringFirstTime) {
                if (!currentOutputText.isEmpty()) {
                    if (currentOutputText.length() >= 4 && currentOutputText.length()<=12){

                        enteredPassword = outputResult.getText().toString();
                        outputResult.setText("");
                        // Clearing the buffer here makes the confirmation start from an empty
                        // display instead of appending to the first entry.
                        currentDisplayedInput="";

                        CommonClass.showPasswordDialog(this, getString(R.string.confirm_your_password), 1);


                        // Flipped only after a valid first entry, so a rejected entry leaves the
                        // screen in the first phase.
                        isEnteringFirstTime = false;
                    }else {
                        CommonClass.showToast(this, getString(R.string.password_validate_message));
                    }

                } else {
                    CommonClass.showToast(this, getString(R.string.password_validate_message));
                }

            } else {
              /*  We are checking if second entered password is equals to enter password for creating a new password.*/
                if (enteredPassword.equals(outputResult.getText().toString())) {
                    // The second entry needs no length check of its own, because it must equal the
                    // first entry, which already passed the 4 to 12 check.
                    GlobalPreferManager.setBoolean("is_password_set", true);
                    GlobalPreferManager.setString("password", enteredPassword);
                    // finish removes this screen, so pressing back in MainActivity does not reach
                    // password setup.
                    startActivity(new Intent(PasswordSetActivity.this, MainActivity.class));
                    finish();
                } else {
                    // On a mismatch the screen stays in the confirmation phase with the typed
                    // digits still shown, so the user must reset or clear before retrying.
                    CommonClass.showToast(PasswordSetActivity.this, getString(R.string.mismatch_password));
                }


            }


        }else if (v.getId() == R.id.btn_plus){
            // Arithmetic, decimal and percent keys never change the buffer; each only shows the
            // not-allowed toast.
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        } else if (v.getId() == R.id.btn_minus){
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        } else if (v.getId() == R.id.btn_multiply){
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        } else if (v.getId() == R.id.btn_divide){
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        } else if (v.getId() == R.id.btn_decimal){
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        } else if (v.getId() == R.id.btn_percent){
            CommonClass.showToast(PasswordSetActivity.this, getString(R.string.not_allowed));

        }
        else {
            obtainInputValues(inputValue);
        }
    }

    /**
     * Appends the pressed digit to the buffer and redraws the display: for buffer "12" and label
     * "7" the result is "127". Any label other than 0 to 9 falls to default and leaves the buffer
     * unchanged, though the display is still rewritten.
     */
    private void obtainInputValues(String inputValue){
        switch (inputValue) {
            case "0":
                currentDisplayedInput = currentDisplayedInput + "0";
                break;
            case "1":
                currentDisplayedInput = currentDisplayedInput + "1";
                break;
            case "2":
                currentDisplayedInput = currentDisplayedInput + "2";
                break;
            case "3":
                currentDisplayedInput = currentDisplayedInput + "3";
                break;
            case "4":
                currentDisplayedInput = currentDisplayedInput + "4";
                break;
            case "5":
                currentDisplayedInput = currentDisplayedInput + "5";
                break;
            case "6":
                currentDisplayedInput = currentDisplayedInput + "6";
                break;
            case "7":
                currentDisplayedInput = currentDisplayedInput + "7";
                break;
            case "8":
                currentDisplayedInput = currentDisplayedInput + "8";
                break;
            case "9":
                currentDisplayedInput = currentDisplayedInput + "9";
                break;
            default:
                break;
        }
        outputResult.setText(currentDisplayedInput);

    }

    /**
     * Logs a SELECT_CONTENT event naming this screen, then enables collection only if
     * "data_sharing_enabled" in the "pref_shr" preferences is true, which is the default when
     * unset. It also sets a minimum session of 5000 ms and a timeout of 1000000 ms.
     */
    private void setUpAnalytics(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(this.getSharedPreferences("pref_shr",Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
