package io.dravoza.dna.schemas;

import c.f.d.v;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class only holds the message types. The private constructor keeps it from being
 * instantiated.
 */
public final class SignalingMessages {
  private SignalingMessages() {}
  /**
   * The body is empty, so the registry comes back unchanged.
   */
  public static void registerAllExtensions(
      c.f.d.n registry) {
  }
  /**
   * Both Sdp and its Builder implement this, so read-only code can accept either.
   */
  public interface SdpOrBuilder extends
      c.f.d.C {

    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    String getIceUfrag();
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    c.f.d.g_2
        getIceUfragBytes();

    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    String getIcePwd();
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    c.f.d.g_2
        getIcePwdBytes();

    /**
     * <pre>
     * digest protected by DTLS
     * </pre>
     *
     * <code>bytes dtlsFingerprint = 3;</code>
     */
    c.f.d.g_2 getDtlsFingerprint();

    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    java.util.List<IceCandidate> 
        getIceCandidatesList();
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    IceCandidate getIceCandidates(int index);
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    int getIceCandidatesCount();
  }
  /**
   * <pre>
   * See the WebRTC API for information on the sdp or ice fields
   * </pre>
   *
   * Protobuf type {@code signalingMessages.Sdp}
   */
  public  static final class Sdp extends
      c.f.d.s<
        Sdp, Sdp.Builder>       implements
      SdpOrBuilder {
    /**
     * Instances are only created here and through NEW_MUTABLE_INSTANCE. Outside code goes through
     * newBuilder() or parseFrom.
     */
    private Sdp() {
      iceUfrag_ = "";
      icePwd_ = "";
      dtlsFingerprint_ = c.f.d.g_2.a;
      // The non-null starting values let writeTo and getSerializedSize call isEmpty() and size()
      // on a message that never had a field set.
      iceCandidates_ = emptyProtobufList();
    }
    private int bitField0_;
    /**
     * Field numbers are what the tags in MERGE_FROM_STREAM are built from. Changing one breaks
     * decoding of messages sent by peers using the old number.
     */
    public static final int ICEUFRAG_FIELD_NUMBER = 1;
    private String iceUfrag_;
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    public String getIceUfrag() {
      return iceUfrag_;
    }
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    public c.f.d.g_2
        getIceUfragBytes() {
      // The bytes are converted from iceUfrag_ on every call; nothing is cached.
      return c.f.d.g_2.a(iceUfrag_);
    }
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    private void setIceUfrag(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      iceUfrag_ = value;
    }
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    private void clearIceUfrag() {
      
      // This resets to the default instance's value, which the private constructor sets to the
      // empty string. After that, writeTo skips field 1.
      iceUfrag_ = getDefaultInstance().getIceUfrag();
    }
    /**
     * <pre>
     * ufrag for ice negociation
     * </pre>
     *
     * <code>string iceUfrag = 1;</code>
     */
    private void setIceUfragBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The check runs before the assignment, so if it throws, iceUfrag_ keeps its previous value.
  checkByteStringIsUtf8(value);
      
      iceUfrag_ = value.f();
    }

    public static final int ICEPWD_FIELD_NUMBER = 2;
    private String icePwd_;
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    public String getIcePwd() {
      return icePwd_;
    }
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    public c.f.d.g_2
        getIcePwdBytes() {
      return c.f.d.g_2.a(icePwd_);
    }
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    private void setIcePwd(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      icePwd_ = value;
    }
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    private void clearIcePwd() {
      
      icePwd_ = getDefaultInstance().getIcePwd();
    }
    /**
     * <pre>
     * password for ice negociation
     * </pre>
     *
     * <code>string icePwd = 2;</code>
     */
    private void setIcePwdBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The check runs before the assignment, so a failing value leaves icePwd_ unchanged.
  checkByteStringIsUtf8(value);
      
      icePwd_ = value.f();
    }

    public static final int DTLSFINGERPRINT_FIELD_NUMBER = 3;
    private c.f.d.g_2 dtlsFingerprint_;
    /**
     * <pre>
     * digest protected by DTLS
     * </pre>
     *
     * <code>bytes dtlsFingerprint = 3;</code>
     */
    public c.f.d.g_2 getDtlsFingerprint() {
      return dtlsFingerprint_;
    }
    /**
     * <pre>
     * digest protected by DTLS
     * </pre>
     *
     * <code>bytes dtlsFingerprint = 3;</code>
     */
    private void setDtlsFingerprint(c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      dtlsFingerprint_ = value;
    }
    /**
     * <pre>
     * digest protected by DTLS
     * </pre>
     *
     * <code>bytes dtlsFingerprint = 3;</code>
     */
    private void clearDtlsFingerprint() {
      
      dtlsFingerprint_ = getDefaultInstance().getDtlsFingerprint();
    }

    public static final int ICECANDIDATES_FIELD_NUMBER = 4;
    private c.f.d.u.h_2<IceCandidate> iceCandidates_;
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    public java.util.List<IceCandidate> getIceCandidatesList() {
      // This returns the field itself, not a view. The Builder's version of this getter is the one
      // wrapped in unmodifiableList.
      return iceCandidates_;
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    public java.util.List<? extends IceCandidateOrBuilder> 
        getIceCandidatesOrBuilderList() {
      return iceCandidates_;
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    public int getIceCandidatesCount() {
      return iceCandidates_.size();
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    public IceCandidate getIceCandidates(int index) {
      return iceCandidates_.get(index);
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    public IceCandidateOrBuilder getIceCandidatesOrBuilder(
        int index) {
      return iceCandidates_.get(index);
    }
    /**
     * Every list mutator below calls this before writing, swapping in mutableCopy whenever M() is
     * false. clearIceCandidates does not call it, because it replaces the list outright.
     */
    private void ensureIceCandidatesIsMutable() {
      if (!iceCandidates_.M()) {
        iceCandidates_ = c.f.d.s.mutableCopy(iceCandidates_);
       }
    }

    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void setIceCandidates(
        int index, IceCandidate value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureIceCandidatesIsMutable();
      iceCandidates_.set(index, value);
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void setIceCandidates(
        int index, IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.set(index, builderForValue.build());
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void addIceCandidates(IceCandidate value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureIceCandidatesIsMutable();
      iceCandidates_.add(value);
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void addIceCandidates(
        int index, IceCandidate value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureIceCandidatesIsMutable();
      iceCandidates_.add(index, value);
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void addIceCandidates(
        IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(builderForValue.build());
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void addIceCandidates(
        int index, IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(index, builderForValue.build());
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void addAllIceCandidates(
        Iterable<? extends IceCandidate> values) {
      ensureIceCandidatesIsMutable();
      c.f.d.a_2.addAll(
          values, iceCandidates_);
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void clearIceCandidates() {
      // This assigns a fresh emptyProtobufList() rather than emptying the list in place, so no
      // mutable copy is needed first.
      iceCandidates_ = emptyProtobufList();
    }
    /**
     * <pre>
     * ice candidates
     * </pre>
     *
     * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
     */
    private void removeIceCandidates(
        int index) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.remove(index);
    }

    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      // Fields holding their default value (an empty string or empty bytes) are skipped, so an
      // unset field and one set to its default produce the same output. Fields go out in ascending
      // field-number order.
      if (!iceUfrag_.isEmpty()) {
        output.b(1, getIceUfrag());
      }
      if (!icePwd_.isEmpty()) {
        output.b(2, getIcePwd());
      }
      if (!dtlsFingerprint_.isEmpty()) {
        output.b(3, dtlsFingerprint_);
      }
      // Each candidate becomes its own field-4 entry, in list order. An empty list writes nothing
      // for field 4.
      for (int i = 0; i < iceCandidates_.size(); i++) {
        output.b(4, iceCandidates_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      // Any stored value other than -1 is returned without being recomputed, so fields must not
      // change once the size has been taken. The private setters are only reached through the
      // Builder, each after copyOnWrite().
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // The conditions below must match writeTo field for field. If one side skips a field the
      // other counts, the computed size disagrees with the bytes written.
      size = 0;
      if (!iceUfrag_.isEmpty()) {
        size += c.f.d.j.a(1, getIceUfrag());
      }
      if (!icePwd_.isEmpty()) {
        size += c.f.d.j.a(2, getIcePwd());
      }
      if (!dtlsFingerprint_.isEmpty()) {
        size += c.f.d.j.a(3, dtlsFingerprint_);
      }
      for (int i = 0; i < iceCandidates_.size(); i++) {
        size += c.f.d.j.a(4, iceCandidates_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Sdp parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Sdp parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Sdp parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Sdp parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Sdp parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Sdp parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Sdp parseDelimitedFrom(InputStream input)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Sdp parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Sdp parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Sdp parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Sdp prototype) {
      // The builder starts from the empty default and then takes in the prototype's fields, so the
      // prototype itself is never modified.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * See the WebRTC API for information on the sdp or ice fields
     * </pre>
     *
     * Protobuf type {@code signalingMessages.Sdp}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          Sdp, Builder> implements
        SdpOrBuilder {
      // Construct using Sdp.newBuilder()
      private Builder() {
        // Builders are only created through newBuilder(), so each one starts from
        // DEFAULT_INSTANCE.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * ufrag for ice negociation
       * </pre>
       *
       * <code>string iceUfrag = 1;</code>
       */
      public String getIceUfrag() {
        return instance.getIceUfrag();
      }
      /**
       * <pre>
       * ufrag for ice negociation
       * </pre>
       *
       * <code>string iceUfrag = 1;</code>
       */
      public c.f.d.g_2
          getIceUfragBytes() {
        return instance.getIceUfragBytes();
      }
      /**
       * <pre>
       * ufrag for ice negociation
       * </pre>
       *
       * <code>string iceUfrag = 1;</code>
       */
      public Builder setIceUfrag(
          String value) {
        // The private setters below are reached only after copyOnWrite(), and the same holds for
        // every Builder mutator in this file.
        copyOnWrite();
        instance.setIceUfrag(value);
        return this;
      }
      /**
       * <pre>
       * ufrag for ice negociation
       * </pre>
       *
       * <code>string iceUfrag = 1;</code>
       */
      public Builder clearIceUfrag() {
        copyOnWrite();
        instance.clearIceUfrag();
        return this;
      }
      /**
       * <pre>
       * ufrag for ice negociation
       * </pre>
       *
       * <code>string iceUfrag = 1;</code>
       */
      public Builder setIceUfragBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setIceUfragBytes(value);
        return this;
      }

      /**
       * <pre>
       * password for ice negociation
       * </pre>
       *
       * <code>string icePwd = 2;</code>
       */
      public String getIcePwd() {
        return instance.getIcePwd();
      }
      /**
       * <pre>
       * password for ice negociation
       * </pre>
       *
       * <code>string icePwd = 2;</code>
       */
      public c.f.d.g_2
          getIcePwdBytes() {
        return instance.getIcePwdBytes();
      }
      /**
       * <pre>
       * password for ice negociation
       * </pre>
       *
       * <code>string icePwd = 2;</code>
       */
      public Builder setIcePwd(
          String value) {
        copyOnWrite();
        instance.setIcePwd(value);
        return this;
      }
      /**
       * <pre>
       * password for ice negociation
       * </pre>
       *
       * <code>string icePwd = 2;</code>
       */
      public Builder clearIcePwd() {
        copyOnWrite();
        instance.clearIcePwd();
        return this;
      }
      /**
       * <pre>
       * password for ice negociation
       * </pre>
       *
       * <code>string icePwd = 2;</code>
       */
      public Builder setIcePwdBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setIcePwdBytes(value);
        return this;
      }

      /**
       * <pre>
       * digest protected by DTLS
       * </pre>
       *
       * <code>bytes dtlsFingerprint = 3;</code>
       */
      public c.f.d.g_2 getDtlsFingerprint() {
        return instance.getDtlsFingerprint();
      }
      /**
       * <pre>
       * digest protected by DTLS
       * </pre>
       *
       * <code>bytes dtlsFingerprint = 3;</code>
       */
      public Builder setDtlsFingerprint(c.f.d.g_2 value) {
        copyOnWrite();
        instance.setDtlsFingerprint(value);
        return this;
      }
      /**
       * <pre>
       * digest protected by DTLS
       * </pre>
       *
       * <code>bytes dtlsFingerprint = 3;</code>
       */
      public Builder clearDtlsFingerprint() {
        copyOnWrite();
        instance.clearDtlsFingerprint();
        return this;
      }

      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public java.util.List<IceCandidate> getIceCandidatesList() {
        // The list is wrapped in unmodifiableList so callers can read it but not alter the list
        // held by instance. Changes must go through the methods below, each of which calls
        // copyOnWrite() first.
        return java.util.Collections.unmodifiableList(
            instance.getIceCandidatesList());
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public int getIceCandidatesCount() {
        return instance.getIceCandidatesCount();
      }/**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public IceCandidate getIceCandidates(int index) {
        return instance.getIceCandidates(index);
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder setIceCandidates(
          int index, IceCandidate value) {
        copyOnWrite();
        instance.setIceCandidates(index, value);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder setIceCandidates(
          int index, IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.setIceCandidates(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder addIceCandidates(IceCandidate value) {
        copyOnWrite();
        instance.addIceCandidates(value);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder addIceCandidates(
          int index, IceCandidate value) {
        copyOnWrite();
        instance.addIceCandidates(index, value);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder addIceCandidates(
          IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.addIceCandidates(builderForValue);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder addIceCandidates(
          int index, IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.addIceCandidates(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder addAllIceCandidates(
          Iterable<? extends IceCandidate> values) {
        copyOnWrite();
        instance.addAllIceCandidates(values);
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder clearIceCandidates() {
        copyOnWrite();
        instance.clearIceCandidates();
        return this;
      }
      /**
       * <pre>
       * ice candidates
       * </pre>
       *
       * <code>repeated .signalingMessages.IceCandidate iceCandidates = 4;</code>
       */
      public Builder removeIceCandidates(
          int index) {
        copyOnWrite();
        instance.removeIceCandidates(index);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Sdp();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Sdp is the only message here with a list field. ConnectionMessage and IceCandidate
          // return null from this case without touching any field.
          iceCandidates_.K();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          c.f.d.s.k visitor = (c.f.d.s.k) arg0;
          Sdp other = (Sdp) arg1;
          iceUfrag_ = visitor.a(
              !iceUfrag_.isEmpty(), iceUfrag_,
              !other.iceUfrag_.isEmpty(), other.iceUfrag_);
          icePwd_ = visitor.a(
              !icePwd_.isEmpty(), icePwd_,
              !other.icePwd_.isEmpty(), other.icePwd_);
          // Presence of this bytes field is judged by reference against c.f.d.g_2.a, the value the
          // constructor assigns, not by isEmpty() as in writeTo.
          dtlsFingerprint_ = visitor.a(
              dtlsFingerprint_ != c.f.d.g_2.a, dtlsFingerprint_,
              other.dtlsFingerprint_ != c.f.d.g_2.a, other.dtlsFingerprint_);
          iceCandidates_= visitor.a(
              iceCandidates_, other.iceCandidates_);
          // bitField0_ is combined only for the visitor c.f.d.s.i_2.a. No other code in this class
          // assigns it.
          if (visitor == c.f.d.s.i_2.a) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              // Each tag is the field number shifted left three bits, ORed with the wire type.
              // Here 10 = 1<<3|2, 18 = 2<<3|2, 26 = 3<<3|2 and 34 = 4<<3|2, so all four fields are
              // length-delimited. A field added to the schema needs its own case here, or it falls
              // to default.
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Placing default ahead of the numbered cases has no effect, since every case ends
                // in break. Any tag not listed is handed to input.d, and a false result ends the
                // loop just as tag 0 does.
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  // The string is stored as it comes from input.o(). No checkByteStringIsUtf8 call
                  // appears on this path, unlike setIceUfragBytes.
                  String s = input.o();

                  iceUfrag_ = s;
                  break;
                }
                case 18: {
                  String s = input.o();

                  icePwd_ = s;
                  break;
                }
                case 26: {

                  dtlsFingerprint_ = input.c();
                  break;
                }
                case 34: {
                  // Every occurrence of field 4 appends one candidate, so candidates keep their
                  // wire order. A stream that repeats the field adds to the list rather than
                  // replacing it. The M() test mirrors ensureIceCandidatesIsMutable, since parsing
                  // writes to the list directly.
                  if (!iceCandidates_.M()) {
                    iceCandidates_ = c.f.d.s.mutableCopy(iceCandidates_);
                  }
                  iceCandidates_.add(
                      input.a(IceCandidate.parser(), extensionRegistry));
                  break;
                }
              }
            } catch (v e) {
              // Both failure paths leave through a RuntimeException whose cause is a v, because
              // dynamicMethod declares no checked exceptions.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              // Only the message of the IOException is carried into the new v; the IOException
              // object itself is not passed on.
              v wrapped = new v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // This case must stay directly after MERGE_FROM_STREAM. That block has no return of its
        // own, so when its loop ends, control falls through to here and a stream merge returns
        // DEFAULT_INSTANCE. This is why the method suppresses fallthrough warnings.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // This is double-checked locking. The outer test skips the lock once a parser exists.
          // The inner test stops two threads that both saw null from each building one.
          if (PARSER == null) {              synchronized (Sdp.class) {
                if (PARSER == null) {
                  PARSER = new c.f.d.s.b_2<>(
                      DEFAULT_INSTANCE);
                }
              }
            }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final Sdp DEFAULT_INSTANCE;
    static {
      // Every builder starts from this instance, and the clear methods copy their values from it.
      // It is made immutable here and must never be changed.
      DEFAULT_INSTANCE = new Sdp();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Sdp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile is what makes the unlocked read in GET_PARSER valid: a thread that sees a non-null
     * PARSER also sees it fully constructed.
     */
    private static volatile c.f.d.E<Sdp> PARSER;

    public static c.f.d.E<Sdp> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Both ConnectionMessage and its Builder implement this, so readers can take either.
   */
  public interface ConnectionMessageOrBuilder extends
      c.f.d.C {

    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    int getTypeValue();
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    ConnectionMessage.Type getType();

    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    String getSenderId();
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    c.f.d.g_2
        getSenderIdBytes();

    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    String getConnectionId();
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    c.f.d.g_2
        getConnectionIdBytes();

    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    boolean hasSdp();
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    Sdp getSdp();

    /**
     * <pre>
     * Set true if this is the answer (the user has accepted the proposition)
     * </pre>
     *
     * <code>bool accepted = 5;</code>
     */
    boolean getAccepted();

    /**
     * <pre>
     * Negotiate the protocol version to use.
     * </pre>
     *
     * <code>bytes protocolVersion = 6;</code>
     */
    c.f.d.g_2 getProtocolVersion();
  }
  /**
   * <pre>
   * Basic message form used to transmit sdp/ice through the signaling server
   * </pre>
   *
   * Protobuf type {@code signalingMessages.ConnectionMessage}
   */
  public  static final class ConnectionMessage extends
      c.f.d.s<
        ConnectionMessage, ConnectionMessage.Builder>       implements
      ConnectionMessageOrBuilder {
    /**
     * type_ and accepted_ keep the Java defaults 0 (ANSWER) and false, and sdp_ stays null, which
     * hasSdp() reads as unset.
     */
    private ConnectionMessage() {
      senderId_ = "";
      connectionId_ = "";
      protocolVersion_ = c.f.d.g_2.a;
    }
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * Protobuf enum {@code signalingMessages.ConnectionMessage.Type}
     */
    public enum Type
        implements c.f.d.u.c_2 {
      /**
       * <code>ANSWER = 0;</code>
       */
      ANSWER(0),
      /**
       * <code>OFFER = 1;</code>
       */
      OFFER(1),
      /**
       * UNRECOGNIZED has no wire number of its own. forNumber never returns it, and its
       * getNumber() gives -1.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>ANSWER = 0;</code>
       */
      public static final int ANSWER_VALUE = 0;
      /**
       * <code>OFFER = 1;</code>
       */
      public static final int OFFER_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Type valueOf(int value) {
        return forNumber(value);
      }

      /**
       * This returns null, not UNRECOGNIZED, for any number other than 0 and 1. Callers that need
       * a non-null result should go through getType().
       */
      public static Type forNumber(int value) {
        switch (value) {
          case 0: return ANSWER;
          case 1: return OFFER;
          default: return null;
        }
      }

      public static c.f.d.u.d_2<Type>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final c.f.d.u.d_2<
          Type> internalValueMap =
            new c.f.d.u.d_2<Type>() {
              public Type findValueByNumber(int number) {
                return Type.forNumber(number);
              }
            };

      private final int value;

      private Type(int value) {
        this.value = value;
      }
    }

    /**
     * Field numbers feed the parse tags (1 gives tag 8). Renumbering breaks decoding between
     * peers.
     */
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    public int getTypeValue() {
      return type_;
    }
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    public Type getType() {
      Type result = Type.forNumber(type_);
      // forNumber gives null for any number outside the enum, and that case is reported as
      // UNRECOGNIZED. Use getTypeValue() when the actual number is needed.
      return result == null ? Type.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    private void setTypeValue(int value) {
      type_ = value;
    }
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    private void setType(Type value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // UNRECOGNIZED carries the number -1, so passing it stores -1. That value is not ANSWER, so
      // writeTo will emit it like any other.
      type_ = value.getNumber();
    }
    /**
     * <pre>
     * Use to negociate at which client send the offer to the other
     * </pre>
     *
     * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
     */
    private void clearType() {
      
      // 0 is ANSWER, so clearing the type and setting ANSWER leave the same state.
      type_ = 0;
    }

    public static final int SENDERID_FIELD_NUMBER = 2;
    private String senderId_;
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    public String getSenderId() {
      return senderId_;
    }
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    public c.f.d.g_2
        getSenderIdBytes() {
      return c.f.d.g_2.a(senderId_);
    }
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    private void setSenderId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      senderId_ = value;
    }
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    private void clearSenderId() {
      
      senderId_ = getDefaultInstance().getSenderId();
    }
    /**
     * <pre>
     * id of the client sending this message
     * </pre>
     *
     * <code>string senderId = 2;</code>
     */
    private void setSenderIdBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The check runs before the assignment, so a failing value leaves senderId_ unchanged.
  checkByteStringIsUtf8(value);
      
      senderId_ = value.f();
    }

    public static final int CONNECTIONID_FIELD_NUMBER = 3;
    private String connectionId_;
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    public String getConnectionId() {
      return connectionId_;
    }
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    public c.f.d.g_2
        getConnectionIdBytes() {
      return c.f.d.g_2.a(connectionId_);
    }
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    private void setConnectionId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      connectionId_ = value;
    }
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    private void clearConnectionId() {
      
      connectionId_ = getDefaultInstance().getConnectionId();
    }
    /**
     * <pre>
     * id of this connection
     * </pre>
     *
     * <code>string connectionId = 3;</code>
     */
    private void setConnectionIdBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The check runs before the assignment, so a failing value leaves connectionId_ unchanged.
  checkByteStringIsUtf8(value);
      
      connectionId_ = value.f();
    }

    public static final int SDP_FIELD_NUMBER = 4;
    private Sdp sdp_;
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    public boolean hasSdp() {
      // Presence is purely a null test, and mergeSdp, setSdp and MERGE_FROM_STREAM all keep to it.
      return sdp_ != null;
    }
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    public Sdp getSdp() {
      // Callers never get null here: an unset field reads as the shared default instance. Use
      // hasSdp() to tell an unset field from an empty one.
      return sdp_ == null ? Sdp.getDefaultInstance() : sdp_;
    }
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    private void setSdp(Sdp value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // null is rejected, so clearSdp() is the only way to make hasSdp() false again.
  sdp_ = value;
      
      }
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    private void setSdp(
        Sdp.Builder builderForValue) {
      sdp_ = builderForValue.build();
      
    }
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    private void mergeSdp(Sdp value) {
      // Both null and the shared default instance count as unset, and either way value simply
      // replaces the field. Only a real earlier value is merged field by field through a builder,
      // which leaves the default instance untouched.
      if (sdp_ != null &&
          sdp_ != Sdp.getDefaultInstance()) {
        sdp_ =
          Sdp.newBuilder(sdp_).mergeFrom(value).buildPartial_2();
      } else {
        sdp_ = value;
      }
      
    }
    /**
     * <pre>
     * information about the client network
     * </pre>
     *
     * <code>.signalingMessages.Sdp sdp = 4;</code>
     */
    private void clearSdp() {  sdp_ = null;
      
    }

    public static final int ACCEPTED_FIELD_NUMBER = 5;
    private boolean accepted_;
    /**
     * <pre>
     * Set true if this is the answer (the user has accepted the proposition)
     * </pre>
     *
     * <code>bool accepted = 5;</code>
     */
    public boolean getAccepted() {
      return accepted_;
    }
    /**
     * <pre>
     * Set true if this is the answer (the user has accepted the proposition)
     * </pre>
     *
     * <code>bool accepted = 5;</code>
     */
    private void setAccepted(boolean value) {
      
      accepted_ = value;
    }
    /**
     * <pre>
     * Set true if this is the answer (the user has accepted the proposition)
     * </pre>
     *
     * <code>bool accepted = 5;</code>
     */
    private void clearAccepted() {
      
      accepted_ = false;
    }

    public static final int PROTOCOLVERSION_FIELD_NUMBER = 6;
    private c.f.d.g_2 protocolVersion_;
    /**
     * <pre>
     * Negotiate the protocol version to use.
     * </pre>
     *
     * <code>bytes protocolVersion = 6;</code>
     */
    public c.f.d.g_2 getProtocolVersion() {
      return protocolVersion_;
    }
    /**
     * <pre>
     * Negotiate the protocol version to use.
     * </pre>
     *
     * <code>bytes protocolVersion = 6;</code>
     */
    private void setProtocolVersion(c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      protocolVersion_ = value;
    }
    /**
     * <pre>
     * Negotiate the protocol version to use.
     * </pre>
     *
     * <code>bytes protocolVersion = 6;</code>
     */
    private void clearProtocolVersion() {
      
      protocolVersion_ = getDefaultInstance().getProtocolVersion();
    }

    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      // ANSWER is 0, the default, so it is never written. A reader that sees no field 1 keeps
      // type_ at 0, which reads back as ANSWER. The same holds after clearType().
      if (type_ != Type.ANSWER.getNumber()) {
        output.d(1, type_);
      }
      if (!senderId_.isEmpty()) {
        output.b(2, getSenderId());
      }
      if (!connectionId_.isEmpty()) {
        output.b(3, getConnectionId());
      }
      // Presence of sdp is tracked by null, not by content. An Sdp with no fields set still counts
      // as present, so field 4 is emitted and hasSdp() stays true.
      if (sdp_ != null) {
        output.b(4, getSdp());
      }
      // false is the default and is never written, so a reader sees no field 5 and keeps false.
      if (accepted_) {
        output.b(5, accepted_);
      }
      // Empty bytes are skipped, like the empty strings above.
      if (!protocolVersion_.isEmpty()) {
        output.b(6, protocolVersion_);
      }
    }

    @Override
    public int getSerializedSize() {
      // A cached value other than -1 is returned as is. The conditions below must mirror writeTo,
      // or the size and the written bytes disagree.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (type_ != Type.ANSWER.getNumber()) {
        size += c.f.d.j.a(1, type_);
      }
      if (!senderId_.isEmpty()) {
        size += c.f.d.j.a(2, getSenderId());
      }
      if (!connectionId_.isEmpty()) {
        size += c.f.d.j.a(3, getConnectionId());
      }
      if (sdp_ != null) {
        size += c.f.d.j.a(4, getSdp());
      }
      if (accepted_) {
        size += c.f.d.j.a(5, accepted_);
      }
      if (!protocolVersion_.isEmpty()) {
        size += c.f.d.j.a(6, protocolVersion_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static ConnectionMessage parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConnectionMessage parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConnectionMessage parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConnectionMessage parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConnectionMessage parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConnectionMessage parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ConnectionMessage parseDelimitedFrom(InputStream input)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ConnectionMessage parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ConnectionMessage parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConnectionMessage parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ConnectionMessage prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * Basic message form used to transmit sdp/ice through the signaling server
     * </pre>
     *
     * Protobuf type {@code signalingMessages.ConnectionMessage}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          ConnectionMessage, Builder> implements
        ConnectionMessageOrBuilder {
      // Construct using ConnectionMessage.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * Use to negociate at which client send the offer to the other
       * </pre>
       *
       * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
       */
      public int getTypeValue() {
        return instance.getTypeValue();
      }
      /**
       * <pre>
       * Use to negociate at which client send the offer to the other
       * </pre>
       *
       * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
       */
      public Builder setTypeValue(int value) {
        copyOnWrite();
        instance.setTypeValue(value);
        return this;
      }
      /**
       * <pre>
       * Use to negociate at which client send the offer to the other
       * </pre>
       *
       * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
       */
      public Type getType() {
        return instance.getType();
      }
      /**
       * <pre>
       * Use to negociate at which client send the offer to the other
       * </pre>
       *
       * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
       */
      public Builder setType(Type value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      /**
       * <pre>
       * Use to negociate at which client send the offer to the other
       * </pre>
       *
       * <code>.signalingMessages.ConnectionMessage.Type type = 1;</code>
       */
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      /**
       * <pre>
       * id of the client sending this message
       * </pre>
       *
       * <code>string senderId = 2;</code>
       */
      public String getSenderId() {
        return instance.getSenderId();
      }
      /**
       * <pre>
       * id of the client sending this message
       * </pre>
       *
       * <code>string senderId = 2;</code>
       */
      public c.f.d.g_2
          getSenderIdBytes() {
        return instance.getSenderIdBytes();
      }
      /**
       * <pre>
       * id of the client sending this message
       * </pre>
       *
       * <code>string senderId = 2;</code>
       */
      public Builder setSenderId(
          String value) {
        copyOnWrite();
        instance.setSenderId(value);
        return this;
      }
      /**
       * <pre>
       * id of the client sending this message
       * </pre>
       *
       * <code>string senderId = 2;</code>
       */
      public Builder clearSenderId() {
        copyOnWrite();
        instance.clearSenderId();
        return this;
      }
      /**
       * <pre>
       * id of the client sending this message
       * </pre>
       *
       * <code>string senderId = 2;</code>
       */
      public Builder setSenderIdBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setSenderIdBytes(value);
        return this;
      }

      /**
       * <pre>
       * id of this connection
       * </pre>
       *
       * <code>string connectionId = 3;</code>
       */
      public String getConnectionId() {
        return instance.getConnectionId();
      }
      /**
       * <pre>
       * id of this connection
       * </pre>
       *
       * <code>string connectionId = 3;</code>
       */
      public c.f.d.g_2
          getConnectionIdBytes() {
        return instance.getConnectionIdBytes();
      }
      /**
       * <pre>
       * id of this connection
       * </pre>
       *
       * <code>string connectionId = 3;</code>
       */
      public Builder setConnectionId(
          String value) {
        copyOnWrite();
        instance.setConnectionId(value);
        return this;
      }
      /**
       * <pre>
       * id of this connection
       * </pre>
       *
       * <code>string connectionId = 3;</code>
       */
      public Builder clearConnectionId() {
        copyOnWrite();
        instance.clearConnectionId();
        return this;
      }
      /**
       * <pre>
       * id of this connection
       * </pre>
       *
       * <code>string connectionId = 3;</code>
       */
      public Builder setConnectionIdBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setConnectionIdBytes(value);
        return this;
      }

      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public boolean hasSdp() {
        return instance.hasSdp();
      }
      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public Sdp getSdp() {
        return instance.getSdp();
      }
      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public Builder setSdp(Sdp value) {
        copyOnWrite();
        instance.setSdp(value);
        return this;
      }
      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public Builder setSdp(
          Sdp.Builder builderForValue) {
        // builderForValue is not null-checked on either side, unlike setSdp(Sdp).
        copyOnWrite();
        instance.setSdp(builderForValue);
        return this;
      }
      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public Builder mergeSdp(Sdp value) {
        copyOnWrite();
        instance.mergeSdp(value);
        return this;
      }
      /**
       * <pre>
       * information about the client network
       * </pre>
       *
       * <code>.signalingMessages.Sdp sdp = 4;</code>
       */
      public Builder clearSdp() {  copyOnWrite();
        instance.clearSdp();
        return this;
      }

      /**
       * <pre>
       * Set true if this is the answer (the user has accepted the proposition)
       * </pre>
       *
       * <code>bool accepted = 5;</code>
       */
      public boolean getAccepted() {
        return instance.getAccepted();
      }
      /**
       * <pre>
       * Set true if this is the answer (the user has accepted the proposition)
       * </pre>
       *
       * <code>bool accepted = 5;</code>
       */
      public Builder setAccepted(boolean value) {
        copyOnWrite();
        instance.setAccepted(value);
        return this;
      }
      /**
       * <pre>
       * Set true if this is the answer (the user has accepted the proposition)
       * </pre>
       *
       * <code>bool accepted = 5;</code>
       */
      public Builder clearAccepted() {
        copyOnWrite();
        instance.clearAccepted();
        return this;
      }

      /**
       * <pre>
       * Negotiate the protocol version to use.
       * </pre>
       *
       * <code>bytes protocolVersion = 6;</code>
       */
      public c.f.d.g_2 getProtocolVersion() {
        return instance.getProtocolVersion();
      }
      /**
       * <pre>
       * Negotiate the protocol version to use.
       * </pre>
       *
       * <code>bytes protocolVersion = 6;</code>
       */
      public Builder setProtocolVersion(c.f.d.g_2 value) {
        copyOnWrite();
        instance.setProtocolVersion(value);
        return this;
      }
      /**
       * <pre>
       * Negotiate the protocol version to use.
       * </pre>
       *
       * <code>bytes protocolVersion = 6;</code>
       */
      public Builder clearProtocolVersion() {
        copyOnWrite();
        instance.clearProtocolVersion();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ConnectionMessage();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          c.f.d.s.k visitor = (c.f.d.s.k) arg0;
          ConnectionMessage other = (ConnectionMessage) arg1;
          // A type of 0 (ANSWER) counts as unset, matching writeTo, which never emits 0.
          type_ = visitor.a(
              type_ != 0, type_,
              other.type_ != 0, other.type_);
          senderId_ = visitor.a(
              !senderId_.isEmpty(), senderId_,
              !other.senderId_.isEmpty(), other.senderId_);
          connectionId_ = visitor.a(
              !connectionId_.isEmpty(), connectionId_,
              !other.connectionId_.isEmpty(), other.connectionId_);
          sdp_ = visitor.a(sdp_, other.sdp_);
          // A boolean has no separate presence flag. false counts as unset, so the value is passed
          // as its own flag.
          accepted_ = visitor.a(accepted_, accepted_, other.accepted_, other.accepted_);
          // Presence is judged by reference against c.f.d.g_2.a, the constructor's starting value,
          // not by isEmpty().
          protocolVersion_ = visitor.a(
              protocolVersion_ != c.f.d.g_2.a, protocolVersion_,
              other.protocolVersion_ != c.f.d.g_2.a, other.protocolVersion_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              // The tags are field number shifted left three bits, ORed with the wire type. 8 =
              // 1<<3|0 is the varint enum, 18, 26 and 34 are fields 2 to 4 (length-delimited), 40
              // = 5<<3|0 is the varint boolean and 50 = 6<<3|2 is the bytes field.
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Any tag not listed is handed to input.d, and a false result ends the loop just
                // as tag 0 does. Where default sits among the cases does not matter, because each
                // one breaks.
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  int rawValue = input.d();

                  // The raw number is stored without checking it against Type, so an unknown value
                  // survives parsing and is written back out by writeTo. For example, a stream
                  // carrying type 5 gives getTypeValue() == 5 and getType() == UNRECOGNIZED.
                  type_ = rawValue;
                  break;
                }
                case 18: {
                  String s = input.o();

                  senderId_ = s;
                  break;
                }
                case 26: {
                  String s = input.o();

                  connectionId_ = s;
                  break;
                }
                case 34: {
                  Sdp.Builder subBuilder = null;
                  // If sdp_ is already set, for example by an earlier field 4 in the same stream,
                  // the newly parsed Sdp is merged into it instead of replacing it. The builder is
                  // taken before sdp_ is overwritten so the earlier value is not lost.
                  if (sdp_ != null) {
                    subBuilder = sdp_.toBuilder();
                  }
                  sdp_ = input.a(Sdp.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(sdp_);
                    sdp_ = subBuilder.buildPartial_2();
                  }

                  break;
                }
                case 40: {

                  accepted_ = input.b();
                  break;
                }
                case 50: {

                  protocolVersion_ = input.c();
                  break;
                }
              }
            } catch (v e) {
              // Both failure paths end as a RuntimeException wrapping a v, since dynamicMethod
              // declares no checked exceptions.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              // Only the IOException's message reaches the new v.
              v wrapped = new v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // This case must stay directly after MERGE_FROM_STREAM. That block's loop ends without a
        // return and falls through to here, so a stream merge returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (ConnectionMessage.class) {
                if (PARSER == null) {
                  PARSER = new c.f.d.s.b_2<>(
                      DEFAULT_INSTANCE);
                }
              }
            }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final ConnectionMessage DEFAULT_INSTANCE;
    static {
      // newBuilder() and every clear method read from this instance, so it must stay unchanged
      // after makeImmutable().
      DEFAULT_INSTANCE = new ConnectionMessage();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ConnectionMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile is required by the unlocked first read in GET_PARSER.
     */
    private static volatile c.f.d.E<ConnectionMessage> PARSER;

    public static c.f.d.E<ConnectionMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Both IceCandidate and its Builder implement this, so readers can take either.
   */
  public interface IceCandidateOrBuilder extends
      c.f.d.C {

    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    int getCodeValue();
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    IceCandidate.IceCode getCode();

    /**
     * <pre>
     * global address
     * </pre>
     *
     * <code>bytes globalAddress = 2;</code>
     */
    c.f.d.g_2 getGlobalAddress();

    /**
     * <pre>
     * local adress
     * </pre>
     *
     * <code>bytes localAddress = 3;</code>
     */
    c.f.d.g_2 getLocalAddress();
  }
  /**
   * <pre>
   * See the WebRTC API for information on the sdp or ice fields
   * </pre>
   *
   * Protobuf type {@code signalingMessages.IceCandidate}
   */
  public  static final class IceCandidate extends
      c.f.d.s<
        IceCandidate, IceCandidate.Builder>       implements
      IceCandidateOrBuilder {
    /**
     * code_ keeps the Java default 0, which is HOST.
     */
    private IceCandidate() {
      globalAddress_ = c.f.d.g_2.a;
      localAddress_ = c.f.d.g_2.a;
    }
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * Protobuf enum {@code signalingMessages.IceCandidate.IceCode}
     */
    public enum IceCode
        implements c.f.d.u.c_2 {
      /**
       * <code>HOST = 0;</code>
       */
      HOST(0),
      /**
       * <code>SRFLX = 1;</code>
       */
      SRFLX(1),
      /**
       * UNRECOGNIZED is never returned by forNumber, and its getNumber() gives -1.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>HOST = 0;</code>
       */
      public static final int HOST_VALUE = 0;
      /**
       * <code>SRFLX = 1;</code>
       */
      public static final int SRFLX_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static IceCode valueOf(int value) {
        return forNumber(value);
      }

      /**
       * This returns null for any number other than 0 and 1. getCode() is what turns that into
       * UNRECOGNIZED.
       */
      public static IceCode forNumber(int value) {
        switch (value) {
          case 0: return HOST;
          case 1: return SRFLX;
          default: return null;
        }
      }

      public static c.f.d.u.d_2<IceCode>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final c.f.d.u.d_2<
          IceCode> internalValueMap =
            new c.f.d.u.d_2<IceCode>() {
              public IceCode findValueByNumber(int number) {
                return IceCode.forNumber(number);
              }
            };

      private final int value;

      private IceCode(int value) {
        this.value = value;
      }
    }

    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    public int getCodeValue() {
      return code_;
    }
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    public IceCode getCode() {
      IceCode result = IceCode.forNumber(code_);
      // forNumber gives null for any number other than 0 and 1, and that case is reported as
      // UNRECOGNIZED. getCodeValue() still returns the raw number.
      return result == null ? IceCode.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    private void setCodeValue(int value) {
      code_ = value;
    }
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    private void setCode(IceCode value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // UNRECOGNIZED carries the number -1, so passing it stores -1. That value is not HOST, so
      // writeTo will emit it.
      code_ = value.getNumber();
    }
    /**
     * <pre>
     * type of ice candidate
     * </pre>
     *
     * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
     */
    private void clearCode() {
      
      // 0 is HOST, so clearing and setting HOST are indistinguishable, both in memory and on the
      // wire.
      code_ = 0;
    }

    public static final int GLOBALADDRESS_FIELD_NUMBER = 2;
    private c.f.d.g_2 globalAddress_;
    /**
     * <pre>
     * global address
     * </pre>
     *
     * <code>bytes globalAddress = 2;</code>
     */
    public c.f.d.g_2 getGlobalAddress() {
      return globalAddress_;
    }
    /**
     * <pre>
     * global address
     * </pre>
     *
     * <code>bytes globalAddress = 2;</code>
     */
    private void setGlobalAddress(c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      globalAddress_ = value;
    }
    /**
     * <pre>
     * global address
     * </pre>
     *
     * <code>bytes globalAddress = 2;</code>
     */
    private void clearGlobalAddress() {
      
      globalAddress_ = getDefaultInstance().getGlobalAddress();
    }

    public static final int LOCALADDRESS_FIELD_NUMBER = 3;
    private c.f.d.g_2 localAddress_;
    /**
     * <pre>
     * local adress
     * </pre>
     *
     * <code>bytes localAddress = 3;</code>
     */
    public c.f.d.g_2 getLocalAddress() {
      return localAddress_;
    }
    /**
     * <pre>
     * local adress
     * </pre>
     *
     * <code>bytes localAddress = 3;</code>
     */
    private void setLocalAddress(c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      localAddress_ = value;
    }
    /**
     * <pre>
     * local adress
     * </pre>
     *
     * <code>bytes localAddress = 3;</code>
     */
    private void clearLocalAddress() {
      
      localAddress_ = getDefaultInstance().getLocalAddress();
    }

    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      // HOST is 0, so a HOST candidate carries no field 1 at all. Parsing leaves code_ at 0, which
      // reads back as HOST.
      if (code_ != IceCode.HOST.getNumber()) {
        output.d(1, code_);
      }
      if (!globalAddress_.isEmpty()) {
        output.b(2, globalAddress_);
      }
      if (!localAddress_.isEmpty()) {
        output.b(3, localAddress_);
      }
    }

    @Override
    public int getSerializedSize() {
      // A cached value other than -1 is returned as is. The conditions below must mirror writeTo,
      // or the size and the written bytes disagree.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (code_ != IceCode.HOST.getNumber()) {
        size += c.f.d.j.a(1, code_);
      }
      if (!globalAddress_.isEmpty()) {
        size += c.f.d.j.a(2, globalAddress_);
      }
      if (!localAddress_.isEmpty()) {
        size += c.f.d.j.a(3, localAddress_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static IceCandidate parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static IceCandidate parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static IceCandidate parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static IceCandidate parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static IceCandidate parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static IceCandidate parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IceCandidate parseDelimitedFrom(InputStream input)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static IceCandidate parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static IceCandidate parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static IceCandidate parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(IceCandidate prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * See the WebRTC API for information on the sdp or ice fields
     * </pre>
     *
     * Protobuf type {@code signalingMessages.IceCandidate}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          IceCandidate, Builder> implements
        IceCandidateOrBuilder {
      // Construct using IceCandidate.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * type of ice candidate
       * </pre>
       *
       * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
       */
      public int getCodeValue() {
        return instance.getCodeValue();
      }
      /**
       * <pre>
       * type of ice candidate
       * </pre>
       *
       * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
       */
      public Builder setCodeValue(int value) {
        copyOnWrite();
        instance.setCodeValue(value);
        return this;
      }
      /**
       * <pre>
       * type of ice candidate
       * </pre>
       *
       * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
       */
      public IceCode getCode() {
        return instance.getCode();
      }
      /**
       * <pre>
       * type of ice candidate
       * </pre>
       *
       * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
       */
      public Builder setCode(IceCode value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      /**
       * <pre>
       * type of ice candidate
       * </pre>
       *
       * <code>.signalingMessages.IceCandidate.IceCode code = 1;</code>
       */
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      /**
       * <pre>
       * global address
       * </pre>
       *
       * <code>bytes globalAddress = 2;</code>
       */
      public c.f.d.g_2 getGlobalAddress() {
        return instance.getGlobalAddress();
      }
      /**
       * <pre>
       * global address
       * </pre>
       *
       * <code>bytes globalAddress = 2;</code>
       */
      public Builder setGlobalAddress(c.f.d.g_2 value) {
        copyOnWrite();
        instance.setGlobalAddress(value);
        return this;
      }
      /**
       * <pre>
       * global address
       * </pre>
       *
       * <code>bytes globalAddress = 2;</code>
       */
      public Builder clearGlobalAddress() {
        copyOnWrite();
        instance.clearGlobalAddress();
        return this;
      }

      /**
       * <pre>
       * local adress
       * </pre>
       *
       * <code>bytes localAddress = 3;</code>
       */
      public c.f.d.g_2 getLocalAddress() {
        return instance.getLocalAddress();
      }
      /**
       * <pre>
       * local adress
       * </pre>
       *
       * <code>bytes localAddress = 3;</code>
       */
      public Builder setLocalAddress(c.f.d.g_2 value) {
        copyOnWrite();
        instance.setLocalAddress(value);
        return this;
      }
      /**
       * <pre>
       * local adress
       * </pre>
       *
       * <code>bytes localAddress = 3;</code>
       */
      public Builder clearLocalAddress() {
        copyOnWrite();
        instance.clearLocalAddress();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new IceCandidate();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          c.f.d.s.k visitor = (c.f.d.s.k) arg0;
          IceCandidate other = (IceCandidate) arg1;
          code_ = visitor.a(
              code_ != 0, code_,
              other.code_ != 0, other.code_);
          // Presence of both address fields is judged by reference against c.f.d.g_2.a, the value
          // the constructor assigns, not by isEmpty().
          globalAddress_ = visitor.a(
              globalAddress_ != c.f.d.g_2.a, globalAddress_,
              other.globalAddress_ != c.f.d.g_2.a, other.globalAddress_);
          localAddress_ = visitor.a(
              localAddress_ != c.f.d.g_2.a, localAddress_,
              other.localAddress_ != c.f.d.g_2.a, other.localAddress_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              // The tags are field number shifted left three bits, ORed with the wire type. 8 =
              // 1<<3|0 is the varint code, and 18 = 2<<3|2 and 26 = 3<<3|2 are the two
              // length-delimited address fields.
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Any tag not listed is handed to input.d, and a false result ends the loop just
                // as tag 0 does. Where default sits among the cases does not matter, because each
                // one breaks.
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  int rawValue = input.d();

                  // The raw number is stored unchecked. A stream carrying code 7 gives
                  // getCodeValue() == 7 and getCode() == UNRECOGNIZED, and writeTo emits 7 again.
                  code_ = rawValue;
                  break;
                }
                case 18: {

                  globalAddress_ = input.c();
                  break;
                }
                case 26: {

                  localAddress_ = input.c();
                  break;
                }
              }
            } catch (v e) {
              // Both failure paths end as a RuntimeException wrapping a v, since dynamicMethod
              // declares no checked exceptions.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              // Only the IOException's message reaches the new v.
              v wrapped = new v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // This case must stay directly after MERGE_FROM_STREAM. That block's loop ends without a
        // return and falls through to here, so a stream merge returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (IceCandidate.class) {
                if (PARSER == null) {
                  PARSER = new c.f.d.s.b_2<>(
                      DEFAULT_INSTANCE);
                }
              }
            }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final IceCandidate DEFAULT_INSTANCE;
    static {
      // newBuilder() and every clear method read from this instance, so it must stay unchanged
      // after makeImmutable().
      DEFAULT_INSTANCE = new IceCandidate();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static IceCandidate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile is required by the unlocked first read in GET_PARSER.
     */
    private static volatile c.f.d.E<IceCandidate> PARSER;

    public static c.f.d.E<IceCandidate> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
