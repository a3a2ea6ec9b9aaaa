package com.evtanix.android.futures.trade;

public final class R {

    public static final class string {
        public static final int trade_active = 2131691210;
        public static final int trade_break_eeven_price = 2131691212;
        public static final int trade_buy = 2131691215;
        public static final int trade_buy_offset = 2131691217;
        public static final int trade_buy_open = 2131691218;
        public static final int trade_condition_error = 2131691269;
        public static final int trade_condition_error2 = 2131691270;
        public static final int trade_condition_modify_tip = 2131691271;
        public static final int trade_condition_moni_title = 2131691272;
        public static final int trade_condition_protocol = 2131691276;
        public static final int trade_condition_tip = 2131691280;
        public static final int trade_condition_title = 2131691281;
        public static final int trade_condition_unbind_tip = 2131691286;
        public static final int trade_confirm_edit = 2131691288;
        public static final int trade_constract_name = 2131691289;
        public static final int trade_create = 2131691291;
        public static final int trade_create_ok = 2131691292;
        public static final int trade_date = 2131691293;
        public static final int trade_day = 2131691294;
        public static final int trade_debug_condition_error = 2131691295;
        public static final int trade_debug_condition_tip1 = 2131691296;
        public static final int trade_debug_condition_tip2 = 2131691297;
        public static final int trade_debug_condition_tip3 = 2131691298;
        public static final int trade_duo_dan = 2131691301;
        public static final int trade_dynamic_price = 2131691302;
        public static final int trade_edit_ok = 2131691303;
        public static final int trade_end_time = 2131691304;
        public static final int trade_end_time2 = 2131691305;
        public static final int trade_exchage_name_cffex = 2131691306;
        public static final int trade_exchage_name_dce = 2131691307;
        public static final int trade_exchage_name_ine = 2131691308;
        public static final int trade_exchange_name_czce = 2131691309;
        public static final int trade_exchange_name_shfe = 2131691310;
        public static final int trade_extend_condition = 2131691312;
        public static final int trade_history = 2131691322;
        public static final int trade_history_condition = 2131691323;
        public static final int trade_history_moni_condition = 2131691324;
        public static final int trade_hour = 2131691326;
        public static final int trade_kong_dan = 2131691338;
        public static final int trade_latest_price = 2131691341;
        public static final int trade_max_trade_tip = 2131691348;
        public static final int trade_max_trade_tip2 = 2131691349;
        public static final int trade_max_trade_volume = 2131691350;
        public static final int trade_minute = 2131691352;
        public static final int trade_month = 2131691353;
        public static final int trade_no_avaliable_latest_price = 2131691354;
        public static final int trade_no_avaliable_position_count = 2131691355;
        public static final int trade_no_duo_position = 2131691356;
        public static final int trade_no_kong_position = 2131691357;
        public static final int trade_no_minpricechange_price = 2131691358;
        public static final int trade_no_sign_bank = 2131691359;
        public static final int trade_operation = 2131691360;
        public static final int trade_pause = 2131691361;
        public static final int trade_position_available = 2131691365;
        public static final int trade_price = 2131691366;
        public static final int trade_price_can_not_be_zero = 2131691367;
        public static final int trade_price_error_tip = 2131691370;
        public static final int trade_profit_loss_tip = 2131691377;
        public static final int trade_profitloss_tip = 2131691378;
        public static final int trade_protocol_title = 2131691379;
        public static final int trade_request_timeout = 2131691383;
        public static final int trade_second = 2131691385;
        public static final int trade_sell = 2131691386;
        public static final int trade_sell_offset = 2131691388;
        public static final int trade_sell_open = 2131691389;
        public static final int trade_short_long = 2131691411;
        public static final int trade_state = 2131691415;
        public static final int trade_stop_loss_big_latest_price = 2131691417;
        public static final int trade_stop_loss_create_ok = 2131691418;
        public static final int trade_stop_loss_edit_ok = 2131691419;
        public static final int trade_stop_loss_small_latest_price = 2131691420;
        public static final int trade_take_profit_create_ok = 2131691425;
        public static final int trade_take_profit_edit_ok = 2131691426;
        public static final int trade_take_profit_price_big_latest_price = 2131691427;
        public static final int trade_take_profit_small_latest_price = 2131691428;
        public static final int trade_tondy_end_time = 2131691432;
        public static final int trade_trigger_condition = 2131691435;
        public static final int trade_trigger_error = 2131691436;
        public static final int trade_trigger_price = 2131691437;
        public static final int trade_trigger_price1 = 2131691438;
        public static final int trade_trigger_price_error = 2131691439;
        public static final int trade_trigger_time = 2131691440;
        public static final int trade_unsupport_stock = 2131691447;
        public static final int trade_volume = 2131691450;
        public static final int trade_volume_count = 2131691451;
        public static final int trade_volume_error = 2131691452;
        public static final int trade_weituo_price = 2131691453;
        public static final int trade_year = 2131691459;
        public static final int trade_yesterday_closing_price = 2131691460;
        public static final int trade_yuan = 2131691461;

        private string() {
        }
    }

    private R() {
    }
}
