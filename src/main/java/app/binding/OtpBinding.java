/*
 * Binds the activity_otp layout: a LinearLayout root plus four required children, an EditText, an
 * OtpView and two TextViews. inflate creates the view tree, attaches it only when asked, and
 * passes it to bind. bind resolves each child by id in order and either returns the immutable
 * binding or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerel.dpstatus.R;
import com.mukesh.OtpView;

import androidx.viewbinding.ViewBindings;

public final class OtpBinding {
  private final LinearLayout rootView;

  public final EditText name;

  public final OtpView otpView;

  public final TextView resend;

  public final TextView sendCode;

  private OtpBinding(LinearLayout rootView, EditText name,
      OtpView otpView, TextView resend, TextView sendCode) {
    this.rootView = rootView;
    this.name = name;
    this.otpView = otpView;
    this.resend = resend;
    this.sendCode = sendCode;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OtpBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OtpBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, not the parent; attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.activity_otp, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OtpBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.otp_view;
      // The assignment casts the result to OtpView, so a view of another class at this id throws
      // ClassCastException rather than the missing-id message.
      OtpView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.resend;
      TextView resend = ViewBindings.findChildViewById(rootView, id);
      if (resend == null) {
        break missingId;
      }

      id = R.id.send_code;
      TextView sendCode = ViewBindings.findChildViewById(rootView, id);
      if (sendCode == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast after all four lookups
      // succeed.
      return new OtpBinding((LinearLayout) rootView, name, otpView, resend, sendCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
