package com.app.hero.model;

public interface Labeled {
    String getText();
    String getName3();
    Integer getStatus();

    final class LabeledHelper {
        public static String resolveText(Labeled labeled) {
            Integer status = labeled.getStatus();
            // The text is hidden only when status is exactly 1. A null status or any other value
            // returns the text.
            if (status == null || status != 1) {
                return labeled.getText();
            }
            return null;
        }
    }
}
