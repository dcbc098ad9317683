/*
 * Keeps the parts of a street address behind a read-only text view, and opens the address picker
 * when the user taps the view, its button or its parent row. setAddress stores the parts and shows
 * them through ControllerUtils.buildAddress. All three click handlers pass the same stored fields,
 * so the picker receives whatever setAddress stored last, or nulls and false before any call.
 * setTextAddress changes only the shown text, never the stored parts.
 */
package evdedor.com.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;

public class SVAddressTextView {
  public interface ISVAddressEditTextConstants {
    public final static String ADDRESS_SEPARATOR = " - ";
    public final static String ADDRESS_NUM = " # ";

    public final static String TITLE_TAG = "title";
    public final static String WAY_TYPE_TAG = "wayType";
    public final static String MAIN_NUM_TAG = "mainNum";
    public final static String BIS_TAG = "bis";
    public final static String BIS = "bis";
    public final static String MAIN_LETTER_TAG = "mainLetter";
    public final static String MAIN_QUADRANT_TAG = "mainQuadrant";
    public final static String SECONDARY_NUM_TAG = "secondaryNum";
    public final static String SECONDARY_LETTER_TAG = "secondaryLetter";
    public final static String PLATE_TAG = "plate";
    public final static String SECONDARY_QUADRANT_TAG = "secondaryQuadrant";
  }

  /**
   * Tapping this button, the text view or the text view's parent opens the picker with the same
   * stored parts.
   */
  private Button btAddress;
  private TextView tvAddress;

  /**
   * Address parts as last given to setAddress. They stay null, and bis stays false, until
   * setAddress runs, and the picker is opened with them.
   */
  private String wayType;
  private String mainNum;
  private boolean bis;
  private String mainLetter;
  private String mainQuadrant;
  private String secondaryNum;
  private String secondaryLetter;
  private String plate;
  private String secondaryQuadrant;

  public SVAddressTextView(final StandarActivityController context,
      TextView baseEditText, Button btAddress) {

    this.btAddress = btAddress;
    tvAddress = baseEditText;

    // The listener reads the fields when it is clicked, not when it is registered, so later
    // setAddress calls reach the picker without registering again.
    this.btAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        context.navigateToSVAddressPickerActivity(context, wayType, mainNum,
            bis, mainLetter, mainQuadrant, secondaryNum, secondaryLetter,
            plate, secondaryQuadrant);
      }
    });

    // The text view's parent is cast to LinearLayout below, so the view must sit directly inside
    // one or the constructor throws ClassCastException.
    tvAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        context.navigateToSVAddressPickerActivity(context, wayType, mainNum,
            bis, mainLetter, mainQuadrant, secondaryNum, secondaryLetter,
            plate, secondaryQuadrant);
      }
    });

    ((LinearLayout) tvAddress.getParent())
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            context.navigateToSVAddressPickerActivity(context, wayType, mainNum,
                bis, mainLetter, mainQuadrant, secondaryNum, secondaryLetter,
                plate, secondaryQuadrant);
          }
        });
  }

  /**
   * Shows free text without touching the stored parts, so the picker still opens with the earlier
   * parts. The text colour switches to dark gray, as in setAddress.
   */
  public void setTextAddress(String textAddress) {
    tvAddress.setText(textAddress);
    tvAddress.setTextColor(tvAddress.getResources().getColor(R.color.dark_gray));
  }

  public void setAddress(String wayType, String mainNum, boolean bis,
      String mainLetter, String mainQuadrant, String secondaryNum,
      String secondaryLetter, String plate, String secondaryQuadrant) {

    this.wayType = wayType;
    this.mainNum = mainNum;
    this.bis = bis;
    this.mainLetter = mainLetter;
    this.mainQuadrant = mainQuadrant;
    this.secondaryNum = secondaryNum;
    this.secondaryLetter = secondaryLetter;
    this.plate = plate;
    this.secondaryQuadrant = secondaryQuadrant;

    // The fields are set before the text, so the shown address and the picker's input come from
    // the same values.
    tvAddress.setText(ControllerUtils.buildAddress(wayType, mainNum, bis,
        mainLetter, mainQuadrant, secondaryNum, secondaryLetter, plate,
        secondaryQuadrant));

    tvAddress.setTextColor(tvAddress.getResources().getColor(R.color.dark_gray));

  }

  public TextView getTvAddress() {
    return tvAddress;
  }

  public String getWayType() {
    return wayType;
  }

  public String getMainNum() {
    return mainNum;
  }

  public boolean isBis() {
    return bis;
  }

  public String getMainLetter() {
    return mainLetter;
  }

  public String getMainQuadrant() {
    return mainQuadrant;
  }

  public String getSecondaryNum() {
    return secondaryNum;
  }

  public String getSecondaryLetter() {
    return secondaryLetter;
  }

  public String getPlate() {
    return plate;
  }

  public String getSecondaryQuadrant() {
    return secondaryQuadrant;
  }

}
