package app.ui.adapter;

import ka.c_2;
import ob.h_2;

/**
 * Adds no members. It only fixes the type argument of its superclass.
 */
class ListEntryBase extends c_2<h_2> {

}
