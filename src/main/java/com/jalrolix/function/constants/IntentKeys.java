/*
 * Collects string keys under which values are stored and read by name, plus three mutable static
 * fields that hold shared state. A value put under one of these keys can only be read back with a
 * key string that is exactly equal, including case, so both ends should refer to the same constant
 * rather than retype the text. Several keys share a value, and several pairs differ only in case
 * or spelling style, which makes those pairs separate keys.
 */
package com.jalrolix.function.constants;

import com.jalrolix.common.config.ParamKeys;

/**
 * Extending ParamKeys makes its inherited keys reachable through IntentKeys as well. A field
 * declared here with the same name as an inherited one hides it for code that names IntentKeys.
 */
public class IntentKeys extends ParamKeys {
    /**
     * This field is not final, so any code can overwrite it, and every reader sees the latest
     * value for as long as the class stays loaded. It starts as an empty string, not null.
     */
    public static String currentFilter = "";

    /**
     * Two doubles declared on one line, both starting at 0 and shared by all code in the process
     * like currentFilter. They also hold 0 before anything has stored a position.
     */
    public static double lastLatitude = 0, lastLongitude = 0;

    /**
     * KEY_PAGE holds lower-case page and differs from KEY_PAGE_UPPER further down, so a value
     * stored under one is not found under the other.
     */
    public static final String KEY_PAGE = "page";
    public static final String KEY_TABLE_NAME = "tableName";
    public static final String KEY_LIST_PARAM = "listParam";
    public static final String KEY_LIST_WHERE_PARAM = "listWhereParam";
    /**
     * KEY_CUSTOMER_ID holds CUSTOMER_ID, a different key from KEY_INTENT_CUSTOMER_ID, whose text
     * carries the INTENT_ prefix.
     */
    public static final String KEY_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String KEY_CUSTOMER_CODE = "CUSTOMER_CODE";
    public static final String KEY_CUSTOMER_NAME = "CUSTOMER_NAME";
    public static final String KEY_CUSTOMER_ADDRESS = "CUSTOMER_ADDRESS";
    public static final String KEY_IS_OR = "IS_OR";
    public static final String KEY_CUSTOMER_TYPE_ID = "CUSTOMER_TYPE_ID";
    public static final String KEY_CUSTOMER_PRICE_TYPE_ID = "CUSTOMER_PRICE_TYPE_ID";
    public static final String KEY_ROUTING_ID = "ROUTING_ID";
    public static final String KEY_CUSTOMER_LIST_ITEM = "CUSTOMER_LIST_ITEM";
    /**
     * customerListItem is a separate key from KEY_CUSTOMER_LIST_ITEM above, because the text
     * differs.
     */
    public static final String KEY_CUSTOMER_LIST_ITEM_CAMEL = "customerListItem";
    public static final String KEY_ORDER_ID = "ORDER_ID";
    public static final String KEY_SUGGEST_ORDER_LIST = "SUGGEST_ORDER_LIST";
    public static final String KEY_CHECK_REQUEST_COMBOBOX = "check_request_combobox";

    /**
     * This run of keys uses lower camel case, apart from taken_photo and STAFF_DTO.
     */
    public static final String KEY_FILE_NAME = "fileName";
    public static final String KEY_TAKEN_PHOTO = "taken_photo";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_OBJECT_TYPE = "objectType";
    public static final String KEY_MEDIA_TYPE = "mediaType";
    public static final String KEY_URL = "url";
    public static final String KEY_THUMB_URL = "thumbUrl";
    public static final String KEY_CREATE_DATE = "createDate";
    public static final String KEY_CREATE_USER = "createUser";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_FILE_SIZE = "fileSize";
    public static final String KEY_MEDIA_ALBUM_ID = "mediaAlbumId";
    public static final String KEY_STATUS = "status";
    public static final String KEY_STAFF_DTO = "STAFF_DTO";

    public static final String KEY_CHECK_PAGING = "check_paging";
    /**
     * GET_TOTAL_PAGE is also the value of KEY_GET_TOTAL_PAGE_ALIAS, so the two names address one
     * slot. A value stored under either can be read back under both, and editing only one of the
     * strings would split them.
     */
    public static final String KEY_GET_TOTAL_PAGE = "GET_TOTAL_PAGE";

    /**
     * Upper-case FROM; KEY_FROM_LOWER holds from, which is a different key.
     */
    public static final String KEY_FROM = "FROM";

    public static final String KEY_CONTENT_ADD_PROBLEM = "contentAddProblem";
    /**
     * OBJECT_TYPE differs from KEY_OBJECT_TYPE, which is objectType, so these two never address
     * the same value.
     */
    public static final String KEY_OBJECT_TYPE_UPPER = "OBJECT_TYPE";
    public static final String KEY_GROUP_ID = "GROUP_ID";

    public static final String KEY_DONE_DATE = "doneDate";

    public static final String KEY_FEEDBACK_DTO = "FEEDBACK_DTO";

    /**
     * The stored text is INTENT_FIND_ORDER_STAFFID, without the underscore between STAFF and ID
     * that the constant name has. The string, not the name, is what must match.
     */
    public static final String KEY_INTENT_FIND_ORDER_STAFF_ID = "INTENT_FIND_ORDER_STAFFID";

    public static final String KEY_LIST_SQL = "LIST_SQL";
    public static final String KEY_MD5 = "MD5";

    public static final String KEY_LOG_ID = "LOG_ID";

    public static final String KEY_STAFF_ID_PARA = "STAFF_ID_PARA";
    public static final String KEY_IMEI_PARA = "IMEI_PARA";

    /**
     * customerCode and CUSTOMER_CODE are distinct keys. KEY_CUSTOMER_NAME_ALIAS holds
     * CUSTOMER_NAME, the same text as KEY_CUSTOMER_NAME, so those two reach the same value.
     */
    public static final String KEY_CUSTOMER_CODE_CAMEL = "customerCode";
    public static final String KEY_CUSTOMER_NAME_ALIAS = "CUSTOMER_NAME";

    /**
     * VISIT_PLAN and GET_WRONG_PLAN are repeated by KEY_VISIT_PLAN_ALIAS and
     * KEY_GET_WRONG_PLAN_ALIAS near the end of the class, so each pair addresses one value.
     */
    public static final String KEY_VISIT_PLAN = "VISIT_PLAN";
    public static final String KEY_GET_WRONG_PLAN = "GET_WRONG_PLAN";

    public static final String KEY_GET_TOTAL_PAGE_ALIAS = "GET_TOTAL_PAGE";
    /**
     * PAGE here is upper case, unlike KEY_PAGE, so the two are separate keys.
     */
    public static final String KEY_PAGE_UPPER = "PAGE";
    public static final String KEY_IS_LOAD_PAGE = "IS_LOAD_PAGE";

    public static final String KEY_NUM_TOP = "NUMTOP";
    public static final String KEY_STAFF_TYPE = "STAFF_TYPE";

    public static final String KEY_CHANNEL_ID = "CHANNEL_ID";

    public static final String KEY_CUSTOMER = "CUSTOMER";
    public static final String KEY_CUSTOMER_POSITION_LOG = "CUSTOMER_POSITION_LOG";
    public static final String KEY_ORDER = "ORDER";
    public static final String KEY_IS_ALL = "isAll";
    public static final String KEY_STRING_LIST = "STRING_LIST";
    public static final String KEY_LESS_THAN_2_MINS = "LESS_THAN_2_MINS";
    public static final String KEY_SALE_ROAD_MAP = "SALE_ROAD_MAP";
    public static final String KEY_FROM_DATE = "FROM_DATE";
    public static final String KEY_TO_DATE = "TO_DATE";
    public static final String KEY_STATE = "state";

    public static final String KEY_TYPE_PROBLEM = "typeProblem";
    public static final String KEY_TYPE_PROMOTION = "typePromotion";
    public static final String KEY_STAFF_OWNER_ID = "staffOwnerId";

    public static final String KEY_INTENT_PRODUCT_NAME = "INTENT_PRODUCT_NAME";
    public static final String KEY_INTENT_PRODUCT_ROW = "INTENT_PRODUCT_ROW";
    public static final String KEY_INTENT_PRODUCT_UNIT = "INTENT_PRODUCT_UNIT";
    public static final String KEY_INTENT_PRODUCT_UNIT1 = "INTENT_PRODUCT_UNIT1";
    public static final String KEY_INTENT_PRODUCT_UNIT2 = "INTENT_PRODUCT_UNIT2";
    public static final String KEY_INTENT_PRODUCT_PRICE = "INTENT_PRODUCT_PRICE";
    public static final String KEY_INTENT_PRODUCT_PRICE1 = "INTENT_PRODUCT_PRICE1";
    public static final String KEY_INTENT_PRODUCT_PRICE2 = "INTENT_PRODUCT_PRICE2";
    public static final String KEY_INTENT_PRODUCT_SPECIFICATIONS = "INTENT_PRODUCT_SPECIFICATIONS";
    public static final String KEY_INTENT_PRODUCT_INVENTORY = "INTENT_PRODUCT_INVENTORY";
    public static final String KEY_INTENT_PRODUCT_INVENTORY1 = "INTENT_PRODUCT_INVENTORY1";
    public static final String KEY_INTENT_PROMOTION = "INTENT_PROMOTION";
    public static final String KEY_INTENT_PRODUCT_ID = "INTENT_PRODUCT_ID";
    public static final String KEY_INTENT_IS_OR = "INTENT_IS_OR";
    public static final String KEY_INTENT_ROUTING_CUSTOMER_ID = "INTENT_ROUTING_CUSTOMER_ID";

    /**
     * This value has the dotted form of a package name, unlike the other keys, but it is still
     * compared as plain text.
     */
    public static final String KEY_TOGGLE_PACKAGE = "com.jalrolix.dms.toggle";
    public static final String KEY_IS_SEARCH = "isSearch";

    public static final String KEY_CUSTOMER_DTO = "customerDTO";
    public static final String KEY_ALBUM_INFO = "album_info";
    public static final String KEY_ALBUM_TYPE = "album_type";
    public static final String KEY_MAX_IMAGE_PER_PAGE = "max_image_per_page";
    public static final String KEY_IS_GET_COUNT = "isGetCount";
    public static final String KEY_ALBUM_INDEX_IMAGE = "album_index_image";
    public static final String KEY_DISPLAY_PROGRAM_ID = "displayProgramId";
    public static final String KEY_FROM_LOWER = "from";
    public static final String KEY_DISPLAY_PROGRAM_MODEL = "displayProgramModel";

    public static final String KEY_INTENT_FIND_ORDER_SHOP_ID = "INTENT_FIND_ORDER_SHOP_ID";
    public static final String KEY_INTENT_FIND_ORDER_CUSTOMER_CODE = "INTENT_FIND_ORDER_CUSTOMER_CODE";
    public static final String KEY_INTENT_FIND_ORDER_CUSTOMER_NAME = "INTENT_FIND_ORDER_CUSTOMER_NAME";
    public static final String KEY_INTENT_FIND_ORDER_STATUS = "INTENT_FIND_ORDER_STATUS";

    public static final String KEY_INTENT_GET_LIST_LOG = "INTENT_GET_LIST_LOG";
    public static final String KEY_INTENT_MAP_SHOW_MENU = "INTENT_MAP_SHOW_MENU";
    public static final String KEY_INTENT_MAP_TITLE = "INTENT_MAP_TITLE";
    public static final String KEY_INTENT_CUSTOMER_TYPE_ID = "INTENT_CUSTOMER_TYPE_ID";
    public static final String KEY_INTENT_CUSTOMER_PRICE_TYPE_ID = "INTENT_CUSTOMER_PRICE_TYPE_ID";
    public static final String KEY_INTENT_CUSTOMER_ADDRESS = "INTENT_CUSTOMER_ADDRESS";
    public static final String KEY_INTENT_CUSTOMER_ID = "INTENT_CUSTOMER_ID";

    public static final String KEY_INTENT_ORDER_ID = "INTENT_ORDER_ID";
    public static final String KEY_INTENT_DATA = "INTENT_DATA";
    public static final String KEY_INTENT_UPDATE_EDITED_ORDER = "INTENT_UPDATE_EDITED_ORDER";
    /**
     * The stored text is INTENT_FIND_ORDER_BAPPROVED, with no underscore between B and APPROVED.
     */
    public static final String KEY_INTENT_FIND_ORDER_B_APPROVED = "INTENT_FIND_ORDER_BAPPROVED";
    public static final String KEY_INTENT_SALE_ORDER = "INTENT_SALE_ORDER";
    public static final String KEY_INTENT_SALE_ORDER_ID = "INTENT_SALE_ORDER_ID";
    public static final String KEY_INTENT_FEEDBACK_ID = "INTENT_FEEDBACK_ID";

    /**
     * routingId is distinct from both ROUTING_ID and INTENT_ROUTING_ID.
     */
    public static final String KEY_ROUTING_ID_CAMEL = "routingId";
    public static final String KEY_INTENT_ROUTING_ID = "INTENT_ROUTING_ID";
    public static final String KEY_INTENT_ROUTING_CODE = "INTENT_ROUTING_CODE";
    public static final String KEY_INTENT_ROUTING_NAME = "INTENT_ROUTING_NAME";
    public static final String KEY_INTENT_LIST_PRODUCT_NOT_IN = "INTENT_LIST_PRODUCT_NOT_IN";
    public static final String KEY_INTENT_PRODUCTS_ADD_ORDER_LIST = "INTENT_PRODUCTS_ADD_ORDER_LIST";
    public static final String KEY_INTENT_ORDER_DATE = "INTENT_ORDER_DATE";
    public static final String KEY_INTENT_PRODUCT_CODE = "INTENT_PRODUCT_CODE";
    public static final String KEY_STAFF_ID = "STAFF_ID";

    public static final String KEY_INTENT_EDIT_CUSTOMER = "INTENT_EDIT_CUSTOMER";

    public static final String KEY_INTENT_NOTIFY_EVENT = "INTENT_NOTIFY_EVENT";
    public static final String KEY_INTENT_NOTIFY_INACTIVE = "INTENT_NOTIFY_INACTIVE";
    public static final String KEY_INTENT_NOTIFY_SYNC_DATA = "INTENT_NOTIFY_SYNC_DATA";
    public static final String KEY_FRAGMENT_ID = "fragmentId";

    public static final String KEY_INTENT_SYN_STATE = "INTENT_SYN_STATE";
    public static final String KEY_INTENT_SORT = "INTENT_SORT";

    public static final String KEY_INTENT_UPDATE_CUSTOMER_LOCATION = "INTENT_UPDATE_CUSTOMER_LOCATION";

    public static final String KEY_CHECK_REMAIN_ALL_PRODUCT = "checkRemainAllProduct";

    public static final String KEY_CUSTOMER_HISTORY = "customerHistory";
    public static final String KEY_INTENT_LOCATION_PHOTO = "intentLocationPhoto";

    public static final String KEY_INTENT_SEARCH_STAFF = "intentSearchStaff";
    /**
     * The string here is intentSearchStaffattendence, spelled differently from the constant name.
     * Use the constant at both ends so the exact text always matches.
     */
    public static final String KEY_INTENT_SEARCH_STAFF_ATTENDANCE = "intentSearchStaffattendence";
    public static final String KEY_INTENT_SEARCH_PROMOTION = "intentSearchPromotion";

    public static final String KEY_INTENT_NOTE_DETAIL_OBJECT = "INTENT_NOTE_DETAIL_OBJECT";
    public static final String KEY_PROMOTION_CODE = "promotionCode";
    public static final String KEY_DISPLAY_PROGRAM_CODE = "displayProgramCode";
    public static final String KEY_NVBH_STAFF_TYPE = "nvbhStaffType";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_INTENT_ACTION_EVENT = "INTENT_ACTION_EVENT";

    public static final String KEY_INDEX_PRODUCT_ORDER_PROMOTION = "indexProductOrderPromotion";
    public static final String KEY_INDEX_PROMOTION = "indexPromotion";
    public static final String KEY_STAFF_CUSTOMER_ID = "staffCustomerId";
    public static final String KEY_EXCEPTION_ORDER_DATE = "exceptionOrderDate";
    public static final String KEY_STAFF_CUSTOMER_DTO = "staffCustomerDTO";
    public static final String KEY_VAT_PERCENT = "vatPercent";

    /**
     * channelId in camel case and KEY_CHANNEL_ID's CHANNEL_ID are two separate keys.
     */
    public static final String KEY_CHANNEL_ID_CAMEL = "channelId";
    public static final String KEY_STAFF_NAME = "staffName";
    public static final String KEY_PERCENT_PROGRESS = "percentProgress";

    public static final String KEY_FRAGMENT_CALL = "fragmentCall";
    public static final String KEY_INTENT_ID = "intentId";

    public static final String KEY_LOAD_SALE_IN_MONTH = "loadSaleInMonth";
    public static final String KEY_INTENT_STAFF_PHONE = "intentStaffPhone";

    public static final String KEY_ACTION_FRAGMENT_SWITCH_SHOP = "actionFragmentSwitchShop";
    public static final String KEY_INTENT_SEARCH_PRODUCT_INFO = "intentSearchProductInfo";
    public static final String KEY_INTENT_FIND_ORDER_CUSTOMER_INFO = "intentFindOrderCustomerInfo";
    public static final String KEY_STOCKLOCK_DTO = "STOCKLOCK_DTO";

    public static final String KEY_PATH_PHOTO = "pathPhoto";
    public static final String KEY_NAME_PHOTO = "namePhoto";
    public static final String KEY_SIZE_PHOTO = "sizePhoto";


    public static final String KEY_SENDER_EVENT = "senderEvent";
    public static final String KEY_FEEDBACK_DETAIL_DTO = "FEEDBACK_DETAIL_DTO";

    public static final String KEY_SHOP_ID = "SHOP_ID";
    /**
     * Because the strings are equal, these aliases can be used in place of the earlier constants.
     * A switch on a String cannot list both an alias and its original as case labels, because the
     * labels would be duplicates.
     */
    public static final String KEY_VISIT_PLAN_ALIAS = "VISIT_PLAN";
    public static final String KEY_GET_WRONG_PLAN_ALIAS = "GET_WRONG_PLAN";;
    /**
     * type, the last key, is lower case and distinct from KEY_STAFF_TYPE and the other type keys.
     */
    public static final String KEY_TYPE = "type";

}
