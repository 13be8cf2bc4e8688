/*
 * Rules that tie a financial product to its product factory and institution.
 */
package kd.tmc.cim.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinSubscribeHelper {

    /**
     * Narrows product factories to the investment variety, and to the product's profit type when a
     * product is chosen.
     */
    public static void addFilterToInvestModel(List<QFilter> qFilters, DynamicObject investVarieties, DynamicObject product) {
        qFilters.add(new QFilter("investvarieties", "=", investVarieties.getPkValue()));
        if (EmptyUtil.isNoEmpty(product)) {
            qFilters.add(new QFilter("profittype", "=", product.getString("profittype")));
        }
    }

    /**
     * True when either is empty, else whether the product's profit type is the factory's.
     */
    public static boolean validateProfitType(DynamicObject product, DynamicObject productFactory) {
        return EmptyUtil.isAnyoneEmpty(product, productFactory)
                || EmptyUtil.equals(product.getString("profittype"), productFactory.getString("profittype"));
    }

    /**
     * True when either is empty, else whether the product belongs to the institution.
     */
    public static boolean validateFinOrgInfo(DynamicObject product, DynamicObject finOrgInfo) {
        return EmptyUtil.isAnyoneEmpty(product, finOrgInfo)
                || EmptyUtil.equals(product.get("finorginfo.id"), finOrgInfo.getPkValue());
    }
}
