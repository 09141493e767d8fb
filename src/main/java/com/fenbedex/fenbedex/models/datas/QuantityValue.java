package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

public interface QuantityValue extends Serializable {

    /**
     * Récupère la quantité
     *
     * @return la quantité
     */
    float getValue();


    final class QuantityValueFormat {

        /** permet d'afficher de manière élégante une quantité */
        public static String format(QuantityValue quantityValue) {
            return ((quantityValue.getValue() - (int) quantityValue.getValue()) > 0) ? String
                    .valueOf(quantityValue.getValue()) + "" : String.valueOf((float) Math.rint(quantityValue.getValue())) + "";
        }


    }
}
