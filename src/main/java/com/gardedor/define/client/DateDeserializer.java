/*
 * fastjson deserializer that turns a JSON date field into a java.util.Date. It accepts either a
 * numeric epoch-millisecond literal or a string in one of several shapes. parseDate reads the
 * current lexer token, uses detectFormat to choose how to parse a string, and moves the lexer past
 * the value. Anything it does not recognize becomes null.
 */
package com.gardedor.define.client;

import android.text.TextUtils;

import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.Validator;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 功能：把Json里的日期Json转换成Java的日期对象
 */
public final class DateDeserializer implements ObjectDeserializer {

    /**
     * Returns 0 for 14 digits (compact yyyyMMddHHmmss) and 1 for 13 digits (epoch milliseconds).
     * Returns 2 for a string that Validator accepts as a date-time, and 3 for text ending in AM or
     * PM. Returns -1 otherwise, for example for empty input or a 10-digit number.
     */
    private int detectFormat(String date) {
        if (TextUtils.isEmpty(date)) return -1;
        if (Validator.isDigitsOnly((CharSequence) date)) {
            if (date.length() == 13) return 1;
            if (date.length() == 14) return 0;
        } else {
            if (Validator.isDateTime(date)) return 2;
            if (date.endsWith("AM") || date.endsWith("PM")) return 3;
        }
        //无法获取具体的日期结构
        return -1;
    }

    @Override
    public Object deserialze(DefaultJSONParser parser, Type type, Object o) {
        return parseDate(parser, type, o);
    }

    @Override
    public int getFastMatchToken() {
        // Lets fastjson use its fast path when the next token is an integer literal.
        return JSONToken.LITERAL_INT;
    }

    public Date parseDate(final DefaultJSONParser parser, final Type fieldType, final Object fieldName) {
        final int token = parser.lexer.token();

        Date date = null;
        // A string token is read by its format, an integer token as epoch milliseconds, and any
        // other token yields null.
        if (JSONToken.LITERAL_STRING == token) {
            String value = parser.lexer.stringVal();
            // The lexer advances before the switch, so the string is consumed even when its format
            // is not recognized and null is returned.
            parser.lexer.nextToken(JSONToken.COMMA);
            switch (detectFormat(value)) {
                case 0: {
                    date = DateUtils.parseDate(value, "yyyyMMddHHmmss");
                    break;
                }
                case 1: {
                    //13位毫秒时间戳
                    return new Date(Long.parseLong(value));
                }
                case 2: {
                    date = DateUtils.parseDate(value, "yyyy-MM-dd HH:mm:ss");
                    break;
                }
                case 3: {
                    return new Date(Date.parse(value));
                }
                default:
                    break;
            }
        } else if (JSONToken.LITERAL_INT == token) {
            // An integer literal is taken as epoch milliseconds; for example, 0 maps to the start
            // of the epoch.
            date = new Date(parser.lexer.integerValue().longValue());
            parser.lexer.nextToken(JSONToken.COMMA);
        }
        return date;
    }

}
