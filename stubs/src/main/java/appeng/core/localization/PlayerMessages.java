// Stand-in for AE2's PlayerMessages: only the members this mod calls.
package appeng.core.localization;

public enum PlayerMessages implements LocalizationEnum {
    isNowLocked, isNowUnlocked, DeviceNotLinked, LinkedNetworkNotFound;

    public String getTranslationKey() { return "chat.ae2." + name(); }
}
