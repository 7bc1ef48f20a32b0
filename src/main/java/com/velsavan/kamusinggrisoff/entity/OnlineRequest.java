package com.velsavan.kamusinggrisoff.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The online translation service's JSON answer: {"code":200,"lang":"en-id","text":["..."]}.
 */
public class OnlineRequest {
    private List<String> text = new ArrayList<String>();

    public List<String> getText() {
        return this.text;
    }
}
