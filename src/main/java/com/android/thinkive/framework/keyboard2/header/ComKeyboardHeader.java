/*
 * Builds a 46dp header with three tabs (letters, numbers, symbols) and a hide icon, and tracks
 * which tab is selected. A tab tap reaches clickItem only when a listener is set. clickItem turns
 * the chosen tab red and shows its indicator, sets the other two to itemTextColor with hidden
 * indicators, stores the index and forwards it to the listener. setBlackSkinEnable makes
 * unselected tabs white from the next clickItem on and swaps the hide icon.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * 安全组件键盘外接头布局
 */

public class ComKeyboardHeader extends BaseKeyHeader {

  /**
   * Assigned after super() returns, so it is still null while buildView runs; only code called
   * after construction may use it.
   */
  private  Context        context;
  /**
   * Colour for unselected tabs; its initializer runs after buildView, which does not read it, so
   * nothing is lost.
   */
  private int itemTextColor = 0xFF000000;

  private ImageView hideBtn;

  /**
   * Index last passed to clickItem, 0 before any call.
   */
  private int currentIndex;

  private TextView switchAbcBtn;
  private View     switchAbcIndicator;

  private TextView switchNumBtn;
  private View     switchNumIndicator;

  private TextView switchSymbolsBtn;
  private View     switchSymbolsIndicator;

  private OnClickListener mOnClickListener;

  /**
   * Assigned inside buildView; having no initializer keeps that value after super() finishes.
   */
  private int headerHeight;

  public ComKeyboardHeader(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Only switches the black skin on; false leaves colour and icon unchanged. Tabs already drawn
   * keep their colour until the next clickItem.
   */
  public void setBlackSkinEnable(boolean enable) {

    if (enable) {
      itemTextColor = 0xFFFFFFFF;
      hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.tk_keyboard_black_skin_hide_icon));
    }
  }

  @Override public View buildView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_header, null);
    // 46dp converted to pixels for this screen's density, shared by the layout params and
    // getHeight.
    headerHeight = (int) ScreenUtil.dpToPx(context, 46);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

    switchAbcBtn = (TextView) view.findViewById(R.id.bt_switch_abc_btn);
    switchAbcIndicator = view.findViewById(R.id.bt_switch_abc_indicator);

    switchNumBtn = (TextView) view.findViewById(R.id.bt_switch_num_btn);
    switchNumIndicator = view.findViewById(R.id.bt_switch_num_indicator);

    switchSymbolsBtn = (TextView) view.findViewById(R.id.bt_switch_symbols_btn);
    switchSymbolsIndicator = view.findViewById(R.id.bt_switch_symbols_indicator);

    switchAbcBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // Without a listener a tap does nothing, not even the highlight change.
        if (getOnClickListener() != null) {
          clickItem(0);
        }
      }
    });

    switchNumBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        if (getOnClickListener() != null) {
          clickItem(1);
        }
      }
    });

    switchSymbolsBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        if (getOnClickListener() != null) {
          clickItem(2);
        }
      }
    });

    // Looked up here but given no click handler in this class.
    hideBtn = (ImageView) view.findViewById(R.id.tk_keyboard_hide_btn);
    return view;
  }

  @Override public int getHeight() {
    return headerHeight;
  }

  @Override public EditText[] onBindingKeyboard() {
    // No extra fields need binding to the keyboard.
    return null;
  }

  public void clickItem(int index) {

    // An index outside 0..2 changes no colours but is still stored and sent on. For 1, the numbers
    // tab turns red with its indicator shown, while letters and symbols take itemTextColor with
    // indicators hidden.
    switch (index) {
      case 0:
        switchAbcBtn.setTextColor(0xFFFF5656);
        switchAbcIndicator.setVisibility(View.VISIBLE);

        switchNumBtn.setTextColor(itemTextColor);
        switchNumIndicator.setVisibility(View.INVISIBLE);

        switchSymbolsBtn.setTextColor(itemTextColor);
        switchSymbolsIndicator.setVisibility(View.INVISIBLE);
        break;
      case 1:
        switchAbcBtn.setTextColor(itemTextColor);
        switchAbcIndicator.setVisibility(View.INVISIBLE);

        switchNumBtn.setTextColor(0xFFFF5656);
        switchNumIndicator.setVisibility(View.VISIBLE);

        switchSymbolsBtn.setTextColor(itemTextColor);
        switchSymbolsIndicator.setVisibility(View.INVISIBLE);
        break;
      case 2:
        switchAbcBtn.setTextColor(itemTextColor);
        switchAbcIndicator.setVisibility(View.INVISIBLE);

        switchNumBtn.setTextColor(itemTextColor);
        switchNumIndicator.setVisibility(View.INVISIBLE);

        switchSymbolsBtn.setTextColor(0xFFFF5656);
        switchSymbolsIndicator.setVisibility(View.VISIBLE);
        break;
    }

    currentIndex = index;
    // Checked again because clickItem is public and may be called directly with no listener set.
    if (getOnClickListener() != null) {
      getOnClickListener().onClick(index);
    }
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public void setOnClickListener(OnClickListener listener) {
    mOnClickListener = listener;
  }

  public OnClickListener getOnClickListener() {
    return mOnClickListener;
  }

  /**
   * Receives the selected tab index: 0 letters, 1 numbers, 2 symbols.
   */
  public interface OnClickListener {
    void onClick(int index);
  }
}
