/*
 * String keys naming values passed between payment steps, such as context, game code, channel,
 * account, server, user info and a sandbox flag, plus provider-specific item, channel,
 * transaction, price, name, reference, app code and game coin keys, and an enum of three channel
 * options.
 */
package com.alterio.sdk.gpPayUtil;

public class PayConstant {
    public static final String CONTEXT_KEY = "context_key";
    public static final String GAME_CODE_KEY = "game_code_key";
    public static final String CHANNEL_KEY = "channel_key";
    public static final String ACCOUNT_ID_KEY = "account_id_key";
    public static final String SERVER_ID_KEY = "server_id_key";
    public static final String EXTRA_DATE_KEY = "extra_date_key";
    public static final String USERINFO_KEY = "userinfo_key";
    public static final String SANDBOX_KEY = "sandbox_key";

    // codapay
    public static final String CODAPAY_ITEM_KEY = "codapay_item_key";
    public static final String CODAPAY_CHANNEL_KEY = "codapay_channel_key";
    public static final String CODAPAY_TXN_KEY = "codapay_txn_key";

    // molpay
    public static final String MOL_PRICE_KEY = "mol_price_key";
    public static final String MOL_NAME_KEY = "mol_name_key";
    public static final String MOL_REFERENCEID_KEY = "mol_referenceid_key";
    public static final String MOL_APPCODE_KEY = "mol_appcode_key";
    public static final String MOL_GAMECOIN_KEY = "mol_gamecoin_key";

    /**
     * Ordinals follow declaration order, so reordering these constants changes ordinal() and
     * values() positions.
     */
    public enum CodapyChannel{
        DCB,ATM,ALFAMART
    }
}
