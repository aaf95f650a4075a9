/*
 * Stand-in for the SmoothBottomBar library, which no registry serves here: told the index of the
 * tab that was tapped.
 */
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
