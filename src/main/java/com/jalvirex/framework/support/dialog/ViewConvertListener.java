package com.jalvirex.framework.support.dialog;

import java.io.Serializable;

/**
 * Binds a TkCustomDialog's layout; kept in the dialog's saved state, so it is Serializable.
 */
public interface ViewConvertListener extends Serializable {

    void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
