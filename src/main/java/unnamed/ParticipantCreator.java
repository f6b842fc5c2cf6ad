package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.multiplayer.ParticipantEntity;

/**
 * Reads a participant from a parcel in a fixed field order that must match how it was written.
 */
public final class ParticipantCreator extends ParticipantCreatorBase {
	@Override
	public final ParticipantEntity createParticipant(Parcel parcel) {
		// When either check passes, the base class reads the parcel instead.
		if (!ParticipantEntity.a(ParticipantEntity.a_8()) && !ParticipantEntity.a(ParticipantEntity.class.getCanonicalName())) {
			String id = parcel.readString();
			String displayName = parcel.readString();
			String uriStr = parcel.readString();
			Uri iconImageUri = uriStr == null ? null : Uri.parse(uriStr);
			uriStr = parcel.readString();
			Uri hiResImageUri = uriStr == null ? null : Uri.parse(uriStr);
			int status = parcel.readInt();
			String clientAddress = parcel.readString();
			// Booleans and the presence of the nested player are written as ints, positive meaning
			// true.
			boolean connectedToRoom = parcel.readInt() > 0;
			PlayerEntity player = parcel.readInt() > 0 ? (PlayerEntity) PlayerEntity.CREATOR.createFromParcel(parcel) : null;
			return new ParticipantEntity(1, id, displayName, iconImageUri, hiResImageUri, status, clientAddress, connectedToRoom, player, 7);
		} else {
			return super.createParticipant(parcel);
		}
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return this.createParticipant(parcel);
	}
}
