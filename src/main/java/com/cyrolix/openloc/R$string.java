/*
 * Maps each piece of user-visible text in the app to a static integer identifier, so code asks for
 * a string by field name instead of embedding the words. The entries cover navigation, the status
 * notification, module and service switches, place search and its providers, favorites, per-app
 * filter modes, map API key dialogs, and the appearance, language and running settings. Fields are
 * grouped by feature under section comments, not sorted by value: app_name (2131361803) comes
 * before action_cancel (2131361798), so source order says nothing about the numbers. Entries whose
 * comments say 格式 or 动态 are templates that callers fill with arguments, not finished text.
 */
package com.cyrolix.openloc;

/**
 * The class is abstract and has only static fields, so it cannot be instantiated directly and
 * serves as a namespace. The fields are public static int and not final, so they are not
 * compile-time constants. A reader gets the value at run time, and none of them can be used as a
 * switch case label. Any assignment to one of these fields changes the identifier that every later
 * reader sees for that entry. Each identifier must stay matched to the text it names, or the wrong
 * text will be shown.
 */
public abstract class R$string {

    // ===== 应用名称 =====

    /** 应用名称 */
    public static int app_name = 2131361803;

    // ===== 通用 =====

    /** 取消按钮 */
    public static int action_cancel = 2131361798;

    /** 确认按钮 */
    public static int action_confirm = 2131361799;

    /** 返回按钮 */
    public static int btn_back = 2131361830;

    // ===== 导航 =====

    /** 首页 */
    public static int nav_home = 2131362002;

    /** 位置 */
    public static int nav_location = 2131362003;

    /** 设置 */
    public static int nav_settings = 2131362004;

    /** 关于分类标题 */
    public static int section_about = 2131362034;

    // ===== 通知 =====

    /** 通知：坐标行格式 */
    public static int notification_coord_line = 2131362008;

    /** 通知：速度与航向行格式 */
    public static int notification_speed_bearing_line = 2131362012;

    /** 通知：加速度三轴行格式 */
    public static int notification_accel_line = 2131362007;

    /** 通知：运行模式 — 静态 */
    public static int notification_mode_static = 2131362011;

    /** 通知：运行模式 — 模拟运动中 */
    public static int notification_mode_running = 2131362010;

    /** 通知：默认位置名称 */
    public static int notification_location_unnamed = 2131362009;

    /** 通知：标题格式 */
    public static int notification_title_format = 2131362013;

    // ===== 模块 =====

    /** 模块状态：已激活 */
    public static int module_status_activated = 2131361998;

    /** 模块状态：未激活 */
    public static int module_status_inactive = 2131361999;

    // ===== About / Sections =====

    /** 关于页面：版本 */
    public static int about_app_version = 2131361793;

    /** 关于页面：作者 */
    public static int about_author = 2131361794;

    /** 检查更新按钮 */
    public static int about_check_updates = 2131361795;

    /** 最新版本文字 */
    public static int about_latest_version = 2131361796;

    /** 正在检测更新 */
    public static int checking_updates = 2131361850;

    /** 检查更新失败 */
    public static int home_check_update_failed = 2131361896;

    // ===== 更新弹窗 =====

    /** 更新弹窗标题格式 */
    public static int update_dialog_title_format = 2131362120;

    /** 下载更新按钮 */
    public static int btn_download_update = 2131361832;

    /** “不再显示”按钮 */
    public static int btn_dont_show_again = 2131361831;

    // ===== 错误 =====

    /** 未知错误 */
    public static int error_unknown = 2131361858;

    // ===== Settings 页面通用 =====

    /** 增强功能分类标题 */
    public static int settings_category_enhanced = 2131362077;

    /** 通知设置：启用通知标题 */
    public static int settings_notification_enabled_title = 2131362090;

    // ===== 搜索 Key =====

    /** 配置 Key 按钮 */
    public static int search_configure_key_button = 2131362020;

    /** 编辑 Key 按钮 */
    public static int search_edit_key_button = 2131362021;

    /** Key 无效：标题（动态） */
    public static int search_key_invalid_title_dynamic = 2131362023;

    /** Key 无效：说明 */
    public static int search_key_invalid_desc = 2131362022;

    /** 未配置 API Key：标题（动态） */
    public static int search_no_api_key_title_dynamic = 2131362026;

    /** 未配置 API Key：说明（动态） */
    public static int search_no_api_key_desc_dynamic = 2131362025;

    // ===== 搜索 =====

    /** 搜索网络错误 */
    public static int search_network_error = 2131362024;

    /** 切换搜索提供商按钮 */
    public static int search_switch_provider_button = 2131362033;

    // ===== 搜索提供商 =====

    /** 提供商：高德地图 */
    public static int search_provider_amap = 2131362027;

    /** 提供商 badge 标签 */
    public static int search_provider_badge_free = 2131362028;
    /**
     * Shares the badge comment above with search_provider_badge_free. The two are opposite tags
     * that mark a listed search provider as either free or needing an API key. For a provider that
     * needs a key, the related text is search_no_api_key_title_dynamic and
     * search_no_api_key_desc_dynamic when no key is set, search_key_invalid_* when the key is
     * rejected, and search_configure_key_button or search_edit_key_button to act on it. Removing
     * or renaming this field breaks every place that tags a key-requiring provider.
     */
    public static int search_provider_badge_requires_key = 2131362029;

    /** 百度地图 */
    public static int search_provider_baidu = 2131362030;

    /** 提供商：Nominatim */
    public static int search_provider_nominatim = 2131362031;

    /** 提供商：Photon */
    public static int search_provider_photon = 2131362032;

    // ===== Settings 分类标签 =====

    /** 运行分类标题 */
    public static int settings_category_running = 2131362081;

    /** 外观分类标题 */
    public static int settings_category_appearance = 2131362076;

    /** 语言分类标题 */
    public static int settings_category_language = 2131362078;

    /** 地图服务分类标题 */
    public static int settings_category_map_service = 2131362079;

    /** 通知分类标题 */
    public static int settings_category_notification = 2131362080;

    /** 运行模式标题 */
    public static int settings_running_mode_title = 2131362092;

    /** 运行速度格式 */
    public static int settings_running_speed_format = 2131362093;

    /** 传感器模拟标题 */
    public static int settings_sensor_simulation_title = 2131362098;

    // ===== API Key 页面通用 =====

    /** 测试失败 */
    public static int settings_api_key_test_failed = 2131362069;

    /** 测试成功 */
    public static int settings_api_key_test_success = 2131362070;

    /** 测试中状态 */
    public static int settings_api_key_testing = 2131362071;

    /** 搜索服务提供方设置项标题 */
    public static int settings_search_provider_title = 2131362096;

    /** 搜索服务提供方底部弹窗标题 */
    public static int settings_search_provider_sheet_title = 2131362095;

    // ===== 位置页：用户可见文案 =====

    /** 位置卡片：收起 */
    public static int location_card_collapse = 2131361907;

    /** 位置卡片：展开 */
    public static int location_card_expand = 2131361908;

    /** 坐标已复制提示 */
    public static int location_coords_copied = 2131361909;

    /** 复制坐标 */
    public static int location_copy_coords = 2131361910;

    /** 默认位置名称 */
    public static int location_default_name = 2131361911;

    /** 纬度格式 */
    public static int location_latitude_format = 2131361912;

    /** 经度格式 */
    public static int location_longitude_format = 2131361914;

    /** 模拟定位未开启提示 */
    public static int location_mock_disabled_prompt = 2131361915;

    // ===== 搜索页：用户可见文案 =====

    /** 重置当前位置 */
    public static int location_reset_current = 2131361916;

    /** 搜索页返回 */
    public static int location_search_back = 2131361917;

    /** 清空搜索框 */
    public static int location_search_clear = 2131361918;

    /** 清空搜索历史 */
    public static int location_search_clear_history = 2131361919;

    /** 搜索历史 */
    public static int location_search_history = 2131361924;

    /** 搜索结果坐标格式 */
    public static int location_search_coord_format = 2131361920;

    /** 搜索空状态提示 */
    public static int location_search_empty_hint = 2131361922;

    /** 搜索框提示文字 */
    public static int location_search_hint = 2131361923;

    /** 无搜索结果 */
    public static int location_search_no_results = 2131361925;

    /** 未知地址 */
    public static int location_unknown_address = 2131361926;

    // ===== 收藏 =====

    /** 添加收藏弹窗标题 */
    public static int favorite_add_title = 2131361859;

    /**
     * Success message for saving a new favorite, the outcome of the dialog titled by
     * favorite_add_title. favorite_invalid_name and favorite_invalid_coords cover the rejected
     * cases of the same form. favorite_applied_success and favorite_deleted_success are the
     * matching confirmations for using and removing a favorite. Keeping one message per action
     * lets each action report its own result instead of sharing a generic one.
     */
    public static int favorite_added_success = 2131361860;

    /** 地址显示："地址解析中…" */
    public static int favorite_address_deriving = 2131361861;

    /** 收藏地址标签 */
    public static int favorite_address_label = 2131361862;

    /** 收藏应用成功 */
    public static int favorite_applied_success = 2131361863;

    /** 删除收藏 */
    public static int favorite_delete = 2131361864;

    /** 删除收藏确认对话框消息 */
    public static int favorite_delete_confirm_msg = 2131361865;

    /** 删除收藏确认对话框标题 */
    public static int favorite_delete_confirm_title = 2131361866;

    /** 收藏已删除 */
    public static int favorite_deleted_success = 2131361867;

    /** 拖拽手柄 contentDescription（无障碍） */
    public static int favorite_drag_handle = 2131361868;

    /** 收藏列表空状态 */
    public static int favorite_empty_list = 2131361869;

    /** 坐标无效 */
    public static int favorite_invalid_coords = 2131361870;

    /** 名称无效 */
    public static int favorite_invalid_name = 2131361871;

    /** 收藏纬度标签 */
    public static int favorite_latitude_label = 2131361872;

    /** 收藏经度标签 */
    public static int favorite_longitude_label = 2131361873;

    /** 收藏名称输入提示 */
    public static int favorite_name_hint = 2131361874;

    /** 收藏名称标签 */
    public static int favorite_name_label = 2131361875;

    /** 收藏搜索无结果提示 */
    public static int favorite_search_empty = 2131361876;

    /** 收藏搜索框提示文字 */
    public static int favorite_search_hint = 2131361877;

    /** 收藏页标题 */
    public static int favorites_title = 2131361878;

    // ===== 应用管理 =====

    /** 应用管理标题 */
    public static int apps_management_title = 2131361812;

    /** 应用管理说明 */
    public static int apps_management_desc = 2131361811;

    /** 模式：全局 */
    public static int apps_mode_global = 2131361815;
    /**
     * Description paired with apps_mode_global just above it. Each of the three filter modes has a
     * title field followed by a field with the same name plus _desc: global is
     * 2131361815/2131361816, whitelist is 2131361818/2131361819 and blacklist is
     * 2131361813/2131361814. A new mode needs both fields, or its option would show a title with
     * no explanation.
     */
    public static int apps_mode_global_desc = 2131361816;

    /** 模式：白名单 */
    public static int apps_mode_whitelist = 2131361818;
    /**
     * Description for the whitelist mode, paired with apps_mode_whitelist. It belongs with
     * apps_whitelist_title and apps_whitelist_subtitle below, which label the page where the
     * listed apps are chosen. Changing what this mode means requires updating this text and the
     * page text together so they stay consistent.
     */
    public static int apps_mode_whitelist_desc = 2131361819;

    /** 模式：黑名单 */
    public static int apps_mode_blacklist = 2131361813;
    /**
     * Description for the blacklist mode, paired with apps_mode_blacklist. It is the counterpart
     * of the whitelist description above, and the mode's page uses apps_blacklist_title and
     * apps_blacklist_subtitle. The three mode descriptions are the only text that tells the user
     * how each option differs, so each should stay distinct from the other two.
     */
    public static int apps_mode_blacklist_desc = 2131361814;

    /** 白名单页标题 */
    public static int apps_whitelist_title = 2131361826;
    /**
     * Subtitle shown under apps_whitelist_title on the whitelist page. The whitelist and blacklist
     * pages each have a title and a subtitle field, and they share the search, select-all,
     * deselect-all, selected-count, system-app and empty-state entries that follow. Only these two
     * headings tell the user which list is being edited.
     */
    public static int apps_whitelist_subtitle = 2131361825;

    /** 黑名单页标题 */
    public static int apps_blacklist_title = 2131361805;
    /**
     * Subtitle under apps_blacklist_title, the blacklist counterpart of apps_whitelist_subtitle.
     * apps_empty_installed and apps_empty_search are separate empty states: the first is for when
     * no installed apps are found, the second for when a search filter matches nothing. This lets
     * a screen explain why its list is empty.
     */
    public static int apps_blacklist_subtitle = 2131361804;

    /** 应用搜索框提示文字 */
    public static int apps_search_hint = 2131361820;

    /** 全选 */
    public static int apps_select_all = 2131361821;

    /** 取消全选 */
    public static int apps_deselect_all = 2131361806;

    /** 已选数量 */
    public static int apps_selected_count = 2131361822;

    /** 显示系统应用 */
    public static int apps_show_system_apps = 2131361823;

    /** 隐藏系统应用 */
    public static int apps_hide_system_apps = 2131361809;

    /** 系统应用标签 */
    public static int apps_system_app_tag = 2131361824;

    /** 加载中 */
    public static int apps_loading = 2131361810;

    /** 无已安装应用 */
    public static int apps_empty_installed = 2131361807;

    /** 应用搜索无结果 */
    public static int apps_empty_search = 2131361808;

    // ===== 服务 =====

    /** 保活通知渠道名称 */
    public static int service_keepalive_channel_name = 2131362036;

    /** 保活开关说明 */
    public static int service_keepalive_desc = 2131362037;

    /** 保活开关标题 */
    public static int service_keepalive_title = 2131362038;

    /** 服务开关说明（关闭时） */
    public static int service_switch_desc_disabled = 2131362039;

    /** 服务开关说明（开启时） */
    public static int service_switch_desc_enabled = 2131362040;

    /** 服务关闭提示 */
    public static int service_switch_disabled_hint = 2131362041;

    /** 服务开关标题 */
    public static int service_switch_title = 2131362042;

    // ===== 高德地图 Key 编辑弹窗 =====

    /** 高德 Key 编辑弹窗标题 */
    public static int settings_amap_key_dialog_title = 2131362049;

    /** 高德 Key 编辑弹窗 Hint */
    public static int settings_amap_key_hint = 2131362050;

    /** 高德 Key 保存 */
    public static int settings_amap_key_save = 2131362052;

    /** 高德 Key 清空 */
    public static int settings_amap_key_clear = 2131362047;

    /** 高德 Key 已配置 */
    public static int settings_amap_key_configured = 2131362048;

    /** 高德 Key 未配置 */
    public static int settings_amap_key_not_configured = 2131362051;

    // ===== 百度地图 Key 编辑弹窗 =====

    /** 百度 Key 编辑弹窗标题 */
    public static int settings_baidu_key_dialog_title = 2131362073;

    /** 百度 Key 编辑弹窗 Hint */
    public static int settings_baidu_key_hint = 2131362074;

    // ===== API Key 设置项 =====

    /** API Key 设置项标题 */
    public static int settings_api_key_title = 2131362072;

    /** API Key 为空 */
    public static int settings_api_key_empty = 2131362065;

    /** 免费服务的 Key 显示值 */
    public static int settings_api_key_free_value = 2131362066;

    /** API Key 占位文字 */
    public static int settings_api_key_placeholder = 2131362067;

    /** Key 测试按钮文案 */
    public static int settings_api_key_test = 2131362068;

    // ===== 语言设置项标签 =====

    /** 语言设置项标题 */
    public static int settings_language_title = 2131362087;

    /** 语言底部弹窗标题 */
    public static int settings_language_sheet_title = 2131362085;

    /** 语言：跟随系统 */
    public static int settings_language_system = 2131362086;

    /** 语言：中文 */
    public static int settings_language_zh = 2131362088;

    /** 语言：英文 */
    public static int settings_language_en = 2131362084;

    /** 运行速度设置项标题 */
    public static int settings_running_speed_title = 2131362094;

    // ===== 外观设置项标签 =====

    /** 深浅色模式设置项标题 */
    public static int settings_theme_mode_title = 2131362105;

    /** 主题色设置项标题 */
    public static int settings_theme_color_title = 2131362100;

    /** 主题色弹窗标题 */
    public static int settings_theme_color_dialog_title = 2131362099;

    /** 动态取色设置项标题 */
    public static int settings_dynamic_color_title = 2131362083;

    /** 深色模式 */
    public static int settings_theme_mode_dark = 2131362101;

    /** 浅色模式 */
    public static int settings_theme_mode_light = 2131362102;

    /** 跟随系统 */
    public static int settings_theme_mode_system = 2131362104;

    /** 深浅色模式底部弹窗标题 */
    public static int settings_theme_mode_sheet_title = 2131362103;
}
