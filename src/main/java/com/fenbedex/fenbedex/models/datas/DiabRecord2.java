package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Interface permettant d'obtenir les différentes informations d'un enregistrement
 * de l'utilisateur
 */
public interface DiabRecord2 extends Serializable {

    /**
     * Obtient des informations sur un eventuel mesure glucidique
     *
     * @return les informations de mesure de glycémie
     */
    @Nullable
    GlucoseData getMeasurement();

    /**
     * Obtient des informations sur un potentiel repas
     *
     * @return les informations sur un repas
     */

    @Nullable
    CarbData getMeal();

    /**
     * Obtient des informations sur un potentiel activité physique
     *
     * @return les informations sur l'activité physique
     */
    @Nullable
    InsulinFastData getActivity();

    /**
     * Obtient des informations sur un eventuel injection d'insuline
     *
     * @return les informations sur une injection d'insuline
     */
    @Nullable
    InsulinSlowData getInsulin();

    /**
     * Obtient une liste potentielle de photos ayant été mises sur l'enrengistrement
     *
     * @return la liste des photos
     */
    @Nullable
    ArrayList<PictureData> getItems();

    /**
     * Obtient le poids éventuel de l'utilisateur
     *
     * @return le poids optionnel
     */
    @Nullable
    Float getWeight();

    /**
     * Obtient le bmi de l'utilisateur
     *
     * @return le bmi optionnel
     */
    @Nullable
    Float getBmi();


    /**
     * Static helper, since an interface cannot hold an instance body.
     */
    final class RecordEmptiness {

        /**
         * Indique si l'enregistrement contient au moins une donnée ; le poids et le bmi
         * ne comptent que s'ils sont présents tous les deux
         */
        public static boolean isNotEmpty(DiabRecord2 diabRecord) {
            // Any one of measurement, meal, activity or insulin is enough to make the record
            // non-empty.
            if (diabRecord.getMeasurement() == null
                    && diabRecord.getMeal() == null
                    && diabRecord.getActivity() == null
                    && diabRecord.getInsulin() == null) {
                if (diabRecord.getItems() != null) {
                    ArrayList<PictureData> items = diabRecord.getItems();
                    // An empty picture list counts as absent and falls through to the weight and
                    // bmi check.
                    if (!items.isEmpty()) {
                        return true;
                    }
                }
                // Weight alone or bmi alone does not make the record non-empty; both are required.
                if (diabRecord.getWeight() == null || diabRecord.getBmi() == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
