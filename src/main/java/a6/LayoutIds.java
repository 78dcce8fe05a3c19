/*
 * Collects layout resource ids for code that inflates views. The numbered fields hold literal ids
 * equal to their names and are listed out of numeric order. The named block copies R.layout values
 * when the class initialises. Every field is public, static and not final, so code anywhere can
 * reassign an id and change what later inflations use.
 */
package a6;

import com.jalberix.ordermanagement.R;

public final class LayoutIds {

	/**
	 * Two runs of literal ids appear here, with the higher run listed first, so find an id by its
	 * value.
	 */
	public static int layout2131492939 = 2131492939;
	public static int layout2131492940 = 2131492940;
	public static int layout2131492992 = 2131492992;
	public static int layout2131493013 = 2131493013;
	public static int layout2131493014 = 2131493014;
	public static int layout2131493015 = 2131493015;
	public static int layout2131493016 = 2131493016;
	public static int layout2131493019 = 2131493019;
	public static int layout2131493025 = 2131493025;
	public static int layout2131493028 = 2131493028;
	public static int layout2131492892 = 2131492892;
	public static int layout2131492893 = 2131492893;
	public static int layout2131492894 = 2131492894;
	public static int layout2131492895 = 2131492895;
	public static int layout2131492899 = 2131492899;
	public static int layout2131492916 = 2131492916;
	public static int layout2131492917 = 2131492917;
	public static int layout2131492918 = 2131492918;
	public static int layout2131492919 = 2131492919;
	public static int layout2131492920 = 2131492920;
	public static int layout2131492921 = 2131492921;
	public static int layout2131492922 = 2131492922;
	public static int layout2131492923 = 2131492923;
	public static int layout2131492924 = 2131492924;
	public static int layout2131492925 = 2131492925;
	public static int layout2131492926 = 2131492926;
	public static int layout2131492927 = 2131492927;
	public static int layout2131492928 = 2131492928;
	public static int layout2131492929 = 2131492929;
	public static int layout2131492930 = 2131492930;
	public static int layout2131492931 = 2131492931;
	public static int layout2131492933 = 2131492933;
	public static int layout2131492934 = 2131492934;
	public static int layout2131492935 = 2131492935;
	public static int layout2131492937 = 2131492937;
	public static int layout2131492938 = 2131492938;
	
	/**
	 * Named layouts. orderTop is the order row's layout, whose views OrderViewHolder binds.
	 */
	public static int activityBaseFragment = R.layout.activity_base_fragment;
	/**
	 * Field names mix camel case and underscores, as comment_view and fragment_map show, so copy
	 * them exactly when referencing a field.
	 */
	public static int activityZoomImage = R.layout.activity_zoom_image;
	public static int attachmentsList = R.layout.attachments_list;
	public static int chatMessageItem = R.layout.chat_message_item;
	public static int comment_view = R.layout.comment_view;
	public static int comments = R.layout.comments;
	public static int drawerTabs = R.layout.drawer_tabs;
	public static int fragment_map = R.layout.fragment_map;
	public static int intro = R.layout.intro;
	public static int itemAttachmentFile = R.layout.item_attachment_file;
	public static int itemAttachmentImage = R.layout.item_attachment_image;
	public static int keyValueSettings = R.layout.key_value_settings;
	/**
	 * The field name and the resource name differ here: orderTop reads R.layout.item_order, so
	 * search for item_order when editing the row's views.
	 */
	public static int orderTop = R.layout.item_order;
	public static int recyclerImage = R.layout.recycler_image;
	public static int orderList = R.layout.order_list;
	public static int routeList = R.layout.route_list;
	public static int itemRoute = R.layout.item_route;
	public static int soundSettings = R.layout.sound_settings;
}
