/*
 * Turns an RTC sync response into an RtcSyncPrivate by mapping its embedded ECU message JSON to an
 * entity, turning that entity into the private model, and wrapping the result. The two injected
 * mappers are also what the parcel form writes and reads back, in a fixed order.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncMapper implements Parcelable {

    private final EcuMessageMapper ecuMessageMapper;
    private final EntityMapper entityMapper;

    @Inject
    public RtcSyncMapper(EcuMessageMapper ecuMessageMapper, EntityMapper entityMapper) {
        this.ecuMessageMapper = ecuMessageMapper;
        this.entityMapper = entityMapper;
    }

    /**
     * A null response gives null. A non-null response always yields a wrapper, even when its ECU
     * message JSON is null; in that case a null entity is handed to
     * EntityMapper.toEcuMessagePrivate.
     */
    public RtcSyncPrivate toRtcSyncPrivate(final GetRtcSyncJsonResponse item) {
        RtcSyncPrivate result = null;
        if (item != null) {
            final EcuMessageEntity ecuMessageEntity =
                    EcuMessageMapper.toEcuMessageEntity(item.getEcuMessageJson());
            final EcuMessagePrivate ecuMessagePrivate =
                    EntityMapper.toEcuMessagePrivate(ecuMessageEntity);
            result = new RtcSyncPrivate(ecuMessagePrivate);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor
        // (ecuMessageMapper first, then entityMapper); changing only one side mismatches the two
        // values.
        dest.writeParcelable(this.ecuMessageMapper, flags);
        dest.writeParcelable(this.entityMapper, flags);
    }

    protected RtcSyncMapper(Parcel in) {
        // Each class's own loader lets readParcelable locate that class's CREATOR.
        this.ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        this.entityMapper = in.readParcelable(EntityMapper.class.getClassLoader());
    }

    public static final Creator<RtcSyncMapper> CREATOR = new Creator<RtcSyncMapper>() {
        @Override
        public RtcSyncMapper createFromParcel(Parcel source) {
            return new RtcSyncMapper(source);
        }

        @Override
        public RtcSyncMapper[] newArray(int size) {
            return new RtcSyncMapper[size];
        }
    };

}
