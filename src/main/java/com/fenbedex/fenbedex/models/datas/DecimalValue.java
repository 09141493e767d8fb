package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

public interface DecimalValue extends Serializable {

    /**
     * Récupère la valeur décimale
     *
     * @return la valeur décimale
     */
    float getValue();

    final class DecimalValueFormat {

        /** permet d'afficher de manière élégante une valeur décimale */
        public static String format(DecimalValue decimalValue) {
            // Only a positive fractional part keeps the raw value: 2.5 gives "2.5" and 3 gives
            // "3.0". A negative value such as -1.5 goes through rint and gives "-2.0".
            return ((decimalValue.getValue() - (int) decimalValue.getValue()) > 0) ? String
                    .valueOf(decimalValue.getValue()) + "" : String.valueOf((float) Math.rint(decimalValue
                    .getValue())) + "";
        }


    }
}
