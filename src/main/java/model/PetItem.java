package model;

/** One pet offer of the online player (the panel itself lists its offers as PageSlice rows). */
public class PetItem {
}
