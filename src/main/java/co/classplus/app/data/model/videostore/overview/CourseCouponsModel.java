package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The coupon endpoint's reply (query + variables): a course's price with its applied coupon, or a page of coupons. */
public class CourseCouponsModel {
    private ArrayList<ErrorModel> errors;
    private CouponsData data;

    public ArrayList<ErrorModel> getErrors() {
        return errors;
    }

    public CouponsData getData() {
        return data;
    }

    public static class ErrorModel {
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class CouponsData {
        private Long price;
        private Long discount;
        /** the applied coupon's redeem id, if any */
        private String redeemId;
        @SerializedName("coupons")
        private ArrayList<CouponModel> couponsList;

        public Long getPrice() {
            return price;
        }

        public Long getDiscount() {
            return discount;
        }

        public String getRedeemId() {
            return redeemId;
        }

        public ArrayList<CouponModel> getCouponsList() {
            return couponsList;
        }
    }

    public static class CouponModel {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
