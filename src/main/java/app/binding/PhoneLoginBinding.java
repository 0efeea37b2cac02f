/*
 * Binds the activity_phone_login layout: a LinearLayout root plus five required children, a
 * CountryCodePicker, an EditText, a CheckBox and two TextViews. inflate builds the tree,
 * optionally attaches it to a parent and calls bind. bind looks up the children in a fixed order
 * and returns the immutable binding only when all five exist. Otherwise it throws on the first
 * absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerel.dpstatus.R;
import com.hbb20.CountryCodePicker;

import androidx.viewbinding.ViewBindings;

public final class PhoneLoginBinding {
  private final LinearLayout rootView;

  public final CountryCodePicker countryCodePicker;

  public final EditText numberInput;

  public final TextView sendOtp;

  public final CheckBox termsCheck;

  public final TextView termsText;

  /**
   * Arguments are assigned by position; sendOtp and termsText are both TextView, so swapping them
   * still compiles but crosses the fields.
   */
  private PhoneLoginBinding(LinearLayout rootView,
      CountryCodePicker countryCodePicker, EditText numberInput,
      TextView sendOtp, CheckBox termsCheck, TextView termsText) {
    this.rootView = rootView;
    this.countryCodePicker = countryCodePicker;
    this.numberInput = numberInput;
    this.sendOtp = sendOtp;
    this.termsCheck = termsCheck;
    this.termsText = termsText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PhoneLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhoneLoginBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate hands back this layout's own root for bind to search.
    View root = inflater.inflate(R.layout.activity_phone_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneLoginBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    missingId: {
      // Field and id names differ here: countryCodePicker is found under R.id.ccp and numberInput
      // under R.id.number, so look for these ids in the layout, not the field names.
      id = R.id.ccp;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.number;
      EditText numberInput = ViewBindings.findChildViewById(rootView, id);
      if (numberInput == null) {
        break missingId;
      }

      id = R.id.send_otp;
      TextView sendOtp = ViewBindings.findChildViewById(rootView, id);
      if (sendOtp == null) {
        break missingId;
      }

      id = R.id.terms_check;
      CheckBox termsCheck = ViewBindings.findChildViewById(rootView, id);
      if (termsCheck == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // If both send_otp and terms_text were absent, control would have left at send_otp, so
      // reaching this line means all five were found; only the root cast can still fail.
      return new PhoneLoginBinding((LinearLayout) rootView, countryCodePicker, numberInput, sendOtp,
          termsCheck, termsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
