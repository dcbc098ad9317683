/*
 * Binds an affiliate picker to its views: an id field, a name field, a search button and an
 * optional clear button, and keeps an optional IPS view in step with it. A text watcher on the id
 * field drives the state. Non-empty id text shows the clear button and enables the IPS view, and
 * empty text hides the button and disables the view. setAffiliate and onCleanAffiliateClick both
 * write the id field, so both pass through that watcher. Search and clear clicks are then passed
 * on to the controller.
 */
package evdedor.com.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.Affiliate;

public class SVAffiliateTextView {

  private StandarActivityController context;
  private TextView tvTitleAffiliate;
  private TextView tvAfiliateId;
  private TextView tvAfiliateName;
  private Button btnSearchAffiliate;
  private Button btnCleanAffiliate;
  private ImageView icAffiliate;
  private Affiliate affiliate;
  private SVIPSTextView tvIPS;

  /**
   * Only the clear button, the search button and the IPS view may be null. The id field is used
   * here without a null check, and setEnableState uses the title and the icon the same way. The
   * affiliate passed in is stored but not written to the fields, and the clear button starts
   * hidden.
   */
  public SVAffiliateTextView(final StandarActivityController context,
      final int contextCode, TextView tvTitleAffiliate,
      TextView tvAfiliateId, TextView tvAfiliateName,
      Button btnSearchAffiliate, Button btnCleanAffiliate,
      ImageView icAffiliate, Affiliate affiliate, SVIPSTextView tvIPS) {

    this.context = context;
    this.tvTitleAffiliate = tvTitleAffiliate;
    this.tvAfiliateId = tvAfiliateId;
    this.tvAfiliateName = tvAfiliateName;
    this.btnSearchAffiliate = btnSearchAffiliate;
    this.btnCleanAffiliate = btnCleanAffiliate;
    this.icAffiliate = icAffiliate;
    this.affiliate = affiliate;
    this.tvIPS = tvIPS;
    
    if (this.btnCleanAffiliate != null) {
      this.btnCleanAffiliate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCleanAffiliateClick(v);
        }
      });
      this.btnCleanAffiliate.setVisibility(View.INVISIBLE);
    }

    this.tvAfiliateId.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().isEmpty()) {
          if (btnCleanAffiliate != null)
            btnCleanAffiliate.setVisibility(View.INVISIBLE);
          if (tvIPS != null)
            tvIPS.setEnableState(false);
        } else {
          if (btnCleanAffiliate != null)
            btnCleanAffiliate.setVisibility(View.VISIBLE);
          if (tvIPS != null)
            tvIPS.setEnableState(true);
        }
      }
    });
    if (btnSearchAffiliate != null)
      this.btnSearchAffiliate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The contextCode given at construction is forwarded unchanged with every search click.
          context.onQueryAffiliateClick(v, contextCode);
        }
      });

  }

  public void setEnableState(boolean state) {
    if (state) {
      tvTitleAffiliate.setTextColor(context.getResources().getColor(
          R.color.dark_gray));
      icAffiliate.setImageDrawable(tvTitleAffiliate.getResources().getDrawable(
          R.drawable.ic_member_on));
    } else {
      tvTitleAffiliate.setTextColor(context.getResources().getColor(
          R.color.bg_gray));
      icAffiliate.setImageDrawable(tvTitleAffiliate.getResources().getDrawable(
          R.drawable.ic_member));
    }
  }

  /**
   * Emptying the id text fires the watcher, which hides this button and disables the IPS view
   * before the controller and the IPS view are told to clear. getAffiliate returns null after
   * this.
   */
  public void onCleanAffiliateClick(View view) {
    this.tvAfiliateId.setText("");
    this.tvAfiliateName.setText("");
    this.affiliate = null;
    this.context.onCleanAffiliateClick(view);
    if(this.tvIPS != null) this.tvIPS.onCleanIPSClick(view);
  }

  public Affiliate getAffiliate() {
    return this.affiliate;
  }

  public String getAffiliateIdFieldAsString() {
    return this.tvAfiliateId.getText().toString();
  }

  public String getAffiliateNameFieldAsString() {
    return this.tvAfiliateName.getText().toString();
  }

  /**
   * affiliate must be non-null. The id field shows the code and the identification number joined
   * by a space, so it is never empty, and the watcher shows the clear button and enables the IPS
   * view.
   */
  public void setAffiliate(Affiliate affiliate) {
    this.affiliate = affiliate;
    this.tvAfiliateId.setText(affiliate.getCode() + " "
        + affiliate.getIdentiificationNumber());
    this.tvAfiliateName.setText(affiliate.getFatherLastName() + " "
        + affiliate.getFirtsName());
  }

  public boolean isValidField() {
    return ControllerUtils.isMandatoriesTextViewsValids(this.tvAfiliateId,
        this.tvAfiliateName);
  }
}
