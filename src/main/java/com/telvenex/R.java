package com.telvenex;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165324;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165325;
        public static int rn_edit_text_material = 2131165342;
        public static int widget_bg = 2131165348;
        public static int widget_btn_bg = 2131165349;

        private drawable() {
        }
    }

    public static final class id {
        public static int config_hint = 2131230849;
        public static int config_list = 2131230850;
        public static int widget_device_name = 2131231195;
        public static int widget_open_btn = 2131231196;
        public static int widget_status = 2131231197;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296307;

        private integer() {
        }
    }

    public static final class layout {
        public static int gate_widget = 2131427375;
        public static int widget_config = 2131427454;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623965;
        public static int widget_description = 2131624110;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689482;

        private style() {
        }
    }

    public static final class xml {
        public static int gate_widget_info = 2131820545;

        private xml() {
        }
    }
}
