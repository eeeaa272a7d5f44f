/*
 * Supplies per-app strings: three links read from ServerConfig, and a set of tags, channel names
 * and keys chosen by comparing package-name literals. Each chooser compares the same fixed list of
 * literals against "com.suppose.gourmet" in the same order, so its result depends on which literal
 * matches that text and on no runtime input. Because the third test compares "com.suppose.gourmet"
 * with itself, every chooser returns its third branch. Changing which app these values describe
 * means changing that compared literal in every method alike, since each method repeats the chain.
 */
package com.lannevel.box.misc;

import com.lannevel.box.common.ServerConfig;

public class AppConfig {

    /**
     * Reads the field at call time, so a later change to ServerConfig.privacyPolicyUrl shows up on
     * the next call.
     */
    public static String getPrivacyPolicyUrl() {
        return ServerConfig.privacyPolicyUrl;
    }

    /**
     * Also read at call time from ServerConfig.
     */
    public static String getSecondaryUrl() {
        return ServerConfig.secondaryUrl;
    }

    /**
     * Also read at call time from ServerConfig.
     */
    public static String getUserAgreementUrl() {
        return ServerConfig.userAgreementUrl;
    }

    /**
     * Follows the same chain as getAppTag, so every call returns the literal in the third branch.
     */
    public static String getDomain() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Example: the first two tests compare different literals and fail, and the third matches, so
     * the result is hx-guessgourmet; the branches after it and the else are not reached.
     */
    public static String getAppTag() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "hx-guessvideo";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "hx-guessdraw";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return "hx-guessgourmet";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "hx-guesspicture";
        } else if ("".equals("com.suppose.gourmet")) {
            return "hx-guessexpression";
        } else {
            return "hx-guessvideo";
        }
    }

    /**
     * Traced like getAppTag this gives guessgourmet_an; the else value would apply only if none of
     * the five tested literals equalled the compared text.
     */
    public static String getChannelName() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "guessvideo_android";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "guessdraw_an";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return "guessgourmet_an";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "guesspicture_an";
        } else if ("".equals("com.suppose.gourmet")) {
            return "guessexpression_an";
        } else {
            return "guessvideo_android";
        }
    }

    /**
     * Same chain again; the returned value is the third branch's literal.
     */
    public static String getPolicyUrl() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return  "";
        }
    }

    /**
     * Same chain again; to change the value the app uses, edit the third branch.
     */
    public static String getHelpUrl() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * The key getters from here down all share this chain, so each key the app uses is the literal
     * in the third branch of its own method.
     */
    public static String getTtAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    public static String getKsAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    public static String getGdtAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return  "";
        } else {
            return "";
        }
    }

    public static String getYmbAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    public static String getWnAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return  "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }

    public static String getSmbAppKey() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return "";
        } else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return "";
        } else if ("".equals("com.suppose.gourmet")) {
            return "";
        } else {
            return "";
        }
    }
    /**
     * Fixed text, independent of the package comparison chain.
     */
    public static String getSlogan() {
        return "来猜猜这是谁一起看好玩的短视频";
    }
}
