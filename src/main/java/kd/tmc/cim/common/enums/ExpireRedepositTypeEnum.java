/*
 * What a subscription redeposits at expiry: the principal, or principal and interest.
 */
package kd.tmc.cim.common.enums;

public enum ExpireRedepositTypeEnum {
    PRINCIPALREDEPOSIT("principal"), PRINCIPALINTREDEPOSIT("principalint");

    private final String value;

    ExpireRedepositTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
