/*
 * Stand-in for the host's asset references (the content server can't be had here): a base asset
 * refers to other assets by holding their ids in its own fields, one id or a comma-separated member
 * list as ChangeRef and AddMembers write them. Ids are unique across types, so an id names one
 * stored asset. Finds, clears, checks and maps these references for the asset layer.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class References {
    /** The fields of an asset's own data, which never refer to another asset. */
    private static final Set<String> OWN = Set.of("id", "name", "description", "status", "subtype", "updateddate");

    private References() {
    }

    /** The parts of a field that may name assets: none for the asset's own data. */
    private static List<String> parts(String field, String value) {
        List<String> parts = new ArrayList<>();
        if (value != null && !OWN.contains(field)) {
            for (String part : value.split(",")) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** The installed types: registered in the host's type table and with a primary table. */
    private static List<String> types(ICS ics) throws SQLException {
        List<String> types = new ArrayList<>();
        for (Map<String, String> row : Asset.select(ics, "SELECT assettype FROM AssetType WHERE UPPER(assettype)"
                + " IN (SELECT UPPER(tblname) FROM SystemInfo) ORDER BY assettype")) {
            types.add(row.get("assettype"));
        }
        return types;
    }

    /** The one of the types whose stored asset has the id, or null when the part names none. */
    private static String typeOf(ICS ics, List<String> types, String part) {
        if (part.matches("\\d{1,18}")) {
            for (String type : types) {
                if (Asset.exists(ics, type, Long.valueOf(part))) {
                    return type;
                }
            }
        }
        return null;
    }

    private static List<Map<String, String>> rows(ICS ics, String type) throws SQLException {
        return Asset.select(ics, "SELECT * FROM " + type + " ORDER BY id");
    }

    /** The assets the fields refer to, each id with its type. */
    static Map<String, String> of(ICS ics, Map<String, String> fields) throws SQLException {
        List<String> types = types(ics);
        Map<String, String> refs = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            for (String part : parts(field.getKey(), field.getValue())) {
                String type = typeOf(ics, types, part);
                if (type != null) {
                    refs.put(part, type);
                }
            }
        }
        return refs;
    }

    /** The ids of the type's assets that refer to one of the ids. */
    static List<String> referrers(ICS ics, String type, Collection<?> ids) throws SQLException {
        List<String> wanted = new ArrayList<>();
        for (Object id : ids) {
            wanted.add(String.valueOf(id));
        }
        List<String> found = new ArrayList<>();
        for (Map<String, String> row : rows(ics, type)) {
            for (Map.Entry<String, String> field : row.entrySet()) {
                List<String> parts = parts(field.getKey(), field.getValue());
                parts.retainAll(wanted);
                if (!parts.isEmpty() && !found.contains(row.get("id"))) {
                    found.add(row.get("id"));
                }
            }
        }
        return found;
    }

    /** Removes the id from the fields of the type's assets; a field left empty becomes null. */
    static void clear(ICS ics, String type, String id) throws SQLException {
        for (Map<String, String> row : rows(ics, type)) {
            for (Map.Entry<String, String> field : row.entrySet()) {
                List<String> parts = parts(field.getKey(), field.getValue());
                if (parts.removeIf(id::equals)) {
                    Asset.update(ics, "UPDATE " + type + " SET " + field.getKey() + " = ? WHERE id = ?",
                            parts.isEmpty() ? null : String.join(",", parts), Long.valueOf(row.get("id")));
                }
            }
        }
    }

    /** The types of the assets that the type's assets refer to. */
    static Set<String> targets(ICS ics, String type) throws SQLException {
        Set<String> types = new TreeSet<>();
        for (Map<String, String> row : rows(ics, type)) {
            types.addAll(of(ics, row).values());
        }
        return types;
    }

    /** The installed types whose assets refer to assets of the type. */
    static Set<String> dependents(ICS ics, String type) throws SQLException {
        Set<String> types = new TreeSet<>();
        for (String other : types(ics)) {
            if (targets(ics, other).contains(type)) {
                types.add(other);
            }
        }
        return types;
    }

    /** The fields that refer to assets, each reference replaced by its copy's id where rep maps it. */
    static Map<String, String> fixed(ICS ics, Map<String, String> fields, IReplicate rep) throws SQLException {
        List<String> types = types(ics);
        Map<String, String> fixed = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            List<String> parts = parts(field.getKey(), field.getValue());
            boolean refers = false;
            for (int i = 0; i < parts.size(); i++) {
                String type = typeOf(ics, types, parts.get(i));
                if (type != null) {
                    refers = true;
                    String copy = rep.getNewAssetId(parts.get(i), type);
                    parts.set(i, copy == null ? parts.get(i) : copy);
                }
            }
            if (refers) {
                fixed.put(field.getKey(), String.join(",", parts));
            }
        }
        return fixed;
    }

    /** Gives each copy rep knows of the type's assets its original's references, mapped through rep. */
    static void fixCopies(ICS ics, String type, IReplicate rep) throws SQLException {
        String newType = rep.getNewAssetType(type);
        String copyType = newType == null ? type : newType;
        for (Map<String, String> row : rows(ics, type)) {
            String copy = rep.getNewAssetId(row.get("id"), type);
            if (copy != null && !copy.equals(row.get("id"))) {
                for (Map.Entry<String, String> field : fixed(ics, row, rep).entrySet()) {
                    Asset.update(ics, "UPDATE " + copyType + " SET " + field.getKey() + " = ? WHERE id = ?",
                            field.getValue(), Long.valueOf(copy));
                }
            }
        }
    }

    /** Has rep check each reference of the fields for a shared asset; rep throws for an illegal one. */
    static void check(ICS ics, Map<String, String> fields, IReplicate rep) throws SQLException, AssetException {
        for (Map.Entry<String, String> ref : of(ics, fields).entrySet()) {
            rep.checkLegalReferenceInSharedAsset(ics, ref.getKey(), ref.getValue());
        }
    }
}
