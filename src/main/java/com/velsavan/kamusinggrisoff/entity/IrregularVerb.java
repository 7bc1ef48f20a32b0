/*
 * ORMLite entity for the "irregular" table, holding one verb's base form and its v2, v3, Sing and
 * Ving forms. getWord and getTranslation give it the same word-and-translation accessors as the
 * English and Indonesia entities.
 */
package com.velsavan.kamusinggrisoff.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "irregular")
public class IrregularVerb {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String v1;
    @DatabaseField
    private String v2;
    @DatabaseField
    private String v3;
    @DatabaseField
    private String Sing;
    @DatabaseField
    private String Ving;

    public IrregularVerb() {
    }

    public IrregularVerb(String v1, String v2, String v3, String sing, String ving) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
        Sing = sing;
        Ving = ving;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getSing() {
        return Sing;
    }

    public void setSing(String sing) {
        Sing = sing;
    }

    public String getVing() {
        return Ving;
    }

    public void setVing(String ving) {
        Ving = ving;
    }

    /**
     * The base form v1 is what serves as the word.
     */
    public String getWord() {
        return v1;
    }

    /**
     * Joins the other four forms with labels and two spaces between them, for example v2 "went",
     * v3 "gone", Sing "goes", Ving "going" gives "V2:went  V3:gone  Sing:goes  Ving:going"; a null
     * field appears as "null".
     */
    public String getTranslation() {
        return "V2:"+getV2()+"  V3:"+getV3()+"  Sing:"+ getSing() +"  Ving:"+ getVing();
    }
}
