/*
 * Defines the wire messages of a peer-to-peer protocol as Protobuf types. MessageType maps each
 * kind of message to a small integer code. Six message classes (Info, HasSegmentRequest,
 * SegmentInfo, HasSegmentAnswer, ChunksRequest, Heartbeat) each extend c.f.d.s, keep their field
 * values in private fields and expose a Builder as the public way to change them. Each class
 * writes and sizes itself field by field, skipping default values, and reads fields back by wire
 * tag in its dynamicMethod switch. HasSegmentAnswer embeds a SegmentInfo. Each class shares one
 * static immutable DEFAULT_INSTANCE and one parser, created on first use, among all callers.
 */
package io.dravoza.dna.schemas;

import java.io.IOException;
import java.io.InputStream;

public final class P2PProtocolMessages {
  /**
   * The private constructor stops anyone from creating the holder, whose members are all static
   * nested types.
   */
  private P2PProtocolMessages() {}
  public static void registerAllExtensions(
      c.f.d.n registry) {
  }
  /**
   * Protobuf enum {@code MessageType}
   */
  public enum MessageType
      implements c.f.d.u.c_2 {
    /**
     * <code>CHUNK = 0;</code>
     */
    CHUNK(0),
    /**
     * <code>INFO = 1;</code>
     */
    INFO(1),
    /**
     * <code>HAS_SEGMENT_REQUEST = 2;</code>
     */
    HAS_SEGMENT_REQUEST(2),
    /**
     * <code>HAS_SEGMENT_ANSWER = 3;</code>
     */
    HAS_SEGMENT_ANSWER(3),
    /**
     * <code>CHUNKS_REQUEST = 4;</code>
     */
    CHUNKS_REQUEST(4),
    /**
     * <code>HEARTBEAT = 5;</code>
     */
    HEARTBEAT(5),
    /**
     * <code>CHUNK_MISSED = 6;</code>
     */
    CHUNK_MISSED(6),
    /**
     * forNumber never returns this constant, because it gives null for any number outside 0 to 6;
     * getNumber on it reports -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>CHUNK = 0;</code>
     */
    public static final int CHUNK_VALUE = 0;
    /**
     * <code>INFO = 1;</code>
     */
    public static final int INFO_VALUE = 1;
    /**
     * <code>HAS_SEGMENT_REQUEST = 2;</code>
     */
    public static final int HAS_SEGMENT_REQUEST_VALUE = 2;
    /**
     * <code>HAS_SEGMENT_ANSWER = 3;</code>
     */
    public static final int HAS_SEGMENT_ANSWER_VALUE = 3;
    /**
     * <code>CHUNKS_REQUEST = 4;</code>
     */
    public static final int CHUNKS_REQUEST_VALUE = 4;
    /**
     * <code>HEARTBEAT = 5;</code>
     */
    public static final int HEARTBEAT_VALUE = 5;
    /**
     * <code>CHUNK_MISSED = 6;</code>
     */
    public static final int CHUNK_MISSED_VALUE = 6;


    /**
     * Returns the number given to the constructor, for example 5 for HEARTBEAT and -1 for
     * UNRECOGNIZED.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static MessageType valueOf(int value) {
      // Kept only as a forwarder, so it returns exactly what forNumber returns, null included.
      return forNumber(value);
    }

    /**
     * Maps a wire number back to a constant: forNumber(5) gives HEARTBEAT, while 7 or -1 fall to
     * the default branch and give null, so callers must check for null before using the result.
     */
    public static MessageType forNumber(int value) {
      switch (value) {
        case 0: return CHUNK;
        case 1: return INFO;
        case 2: return HAS_SEGMENT_REQUEST;
        case 3: return HAS_SEGMENT_ANSWER;
        case 4: return CHUNKS_REQUEST;
        case 5: return HEARTBEAT;
        case 6: return CHUNK_MISSED;
        default: return null;
      }
    }

    /**
     * Returns the one shared map object below; every call hands out the same instance.
     */
    public static c.f.d.u.d_2<MessageType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * The anonymous map only forwards to forNumber, so a lookup through the map and a direct call
     * always agree, including the null result for unknown numbers.
     */
    private static final c.f.d.u.d_2<
        MessageType> internalValueMap =
          new c.f.d.u.d_2<MessageType>() {
            public MessageType findValueByNumber(int number) {
              return MessageType.forNumber(number);
            }
          };


    /**
     * Fixed at construction and read only by getNumber.
     */
    private final int value;

    private MessageType(int value) {
      this.value = value;
    }
  }

  /**
   * Protobuf type {@code Info}
   */
  public static final class Info extends
      c.f.d.s<
        Info, Info.Builder> implements
      InfoOrBuilder {
    /**
     * Starts every string at "" and the version at c.f.d.g_2.a, so no field is ever null;
     * DEFAULT_INSTANCE is built with this constructor, which is why each clear method ends up
     * restoring these same values.
     */
    private Info() {
      platform_ = "";
      property_ = "";
      uaName_ = "";
      uaOs_ = "";
      analyticsToken_ = "";
      p2PProtocolVersion_ = c.f.d.g_2.a;
    }
    /**
     * Field numbers 1 to 6 appear again as the first argument of each write in writeTo and inside
     * the stream tags, where field 1 with wire type 2 gives tag 1 << 3 | 2 = 10.
     */
    public static final int PLATFORM_FIELD_NUMBER = 1;
    private String platform_;
    /**
     * Never returns null, since the constructor, the setters and the stream reader only ever store
     * non-null strings.
     */
    public String getPlatform() {
      return platform_;
    }
    public c.f.d.g_2
        getPlatformBytes() {
      // Nothing is stored: the result is produced from platform_ through c.f.d.g_2.a on every
      // call.
      return c.f.d.g_2.a(platform_);
    }
    /**
     * Private, so outside code can change the field only through Builder, which as a nested class
     * may call it; a null argument throws before the field is touched, keeping the old value.
     */
    private void setPlatform(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      platform_ = value;
    }
    private void clearPlatform() {
      
      // Reads the default instance rather than writing "" directly, so the cleared value always
      // matches whatever the constructor put there.
      platform_ = getDefaultInstance().getPlatform();
    }
    private void setPlatformBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The check runs before the assignment, so if it throws, platform_ keeps its previous value.
  checkByteStringIsUtf8(value);
      // Stores the String obtained from value.f(), so the field always holds the String form and
      // the Bytes getter rebuilds bytes when asked.
      platform_ = value.f();
    }

    /**
     * property_, uaName_, uaOs_ and analyticsToken_ follow the platform_ pattern exactly: non-null
     * String storage, a Bytes getter built on demand, null-rejecting setters and a clear that
     * copies the default.
     */
    public static final int PROPERTY_FIELD_NUMBER = 2;
    private String property_;
    public String getProperty() {
      return property_;
    }
    public c.f.d.g_2
        getPropertyBytes() {
      return c.f.d.g_2.a(property_);
    }
    private void setProperty(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      property_ = value;
    }
    private void clearProperty() {
      
      property_ = getDefaultInstance().getProperty();
    }
    private void setPropertyBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      property_ = value.f();
    }

    public static final int UANAME_FIELD_NUMBER = 3;
    private String uaName_;
    public String getUaName() {
      return uaName_;
    }
    public c.f.d.g_2
        getUaNameBytes() {
      return c.f.d.g_2.a(uaName_);
    }
    private void setUaName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      uaName_ = value;
    }
    private void clearUaName() {
      
      uaName_ = getDefaultInstance().getUaName();
    }
    private void setUaNameBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      uaName_ = value.f();
    }

    public static final int UAOS_FIELD_NUMBER = 4;
    private String uaOs_;
    public String getUaOs() {
      return uaOs_;
    }
    public c.f.d.g_2
        getUaOsBytes() {
      return c.f.d.g_2.a(uaOs_);
    }
    private void setUaOs(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      uaOs_ = value;
    }
    private void clearUaOs() {
      
      uaOs_ = getDefaultInstance().getUaOs();
    }
    private void setUaOsBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      uaOs_ = value.f();
    }

    public static final int ANALYTICSTOKEN_FIELD_NUMBER = 5;
    private String analyticsToken_;
    public String getAnalyticsToken() {
      return analyticsToken_;
    }
    public c.f.d.g_2
        getAnalyticsTokenBytes() {
      return c.f.d.g_2.a(analyticsToken_);
    }
    private void setAnalyticsToken(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      analyticsToken_ = value;
    }
    private void clearAnalyticsToken() {
      
      analyticsToken_ = getDefaultInstance().getAnalyticsToken();
    }
    private void setAnalyticsTokenBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      analyticsToken_ = value.f();
    }

    /**
     * Unlike the other five fields, this one is held as c.f.d.g_2 itself, with no String form and
     * no check in its setter beyond the null test.
     */
    public static final int P2PPROTOCOLVERSION_FIELD_NUMBER = 6;
    private c.f.d.g_2 p2PProtocolVersion_;
    public c.f.d.g_2 getP2PProtocolVersion() {
      return p2PProtocolVersion_;
    }
    private void setP2PProtocolVersion(c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      p2PProtocolVersion_ = value;
    }
    private void clearP2PProtocolVersion() {
      
      // Resets to c.f.d.g_2.a, the value the private constructor gave the default instance.
      p2PProtocolVersion_ = getDefaultInstance().getP2PProtocolVersion();
    }

    /**
     * Writes fields in ascending field number and skips each empty value; an Info with all six
     * fields at their defaults writes nothing at all.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      // The skip test here must stay identical to the one in getSerializedSize, or the size
      // reported would not match the bytes written.
      if (!platform_.isEmpty()) {
        output.b(1, getPlatform());
      }
      if (!property_.isEmpty()) {
        output.b(2, getProperty());
      }
      if (!uaName_.isEmpty()) {
        output.b(3, getUaName());
      }
      if (!uaOs_.isEmpty()) {
        output.b(4, getUaOs());
      }
      if (!analyticsToken_.isEmpty()) {
        output.b(5, getAnalyticsToken());
      }
      // The version is skipped by emptiness here, the same test getSerializedSize uses for it.
      if (!p2PProtocolVersion_.isEmpty()) {
        output.b(6, p2PProtocolVersion_);
      }
    }

    @Override
    public int getSerializedSize() {
      // A stored value other than -1 is returned as is, so the field-by-field sum below runs once
      // per instance and later calls never look at the fields again.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Each present field adds the result of the c.f.d.j.a overload chosen by its argument type:
      // the String overload for the five text fields and the c.f.d.g_2 overload for the version.
      size = 0;
      if (!platform_.isEmpty()) {
        size += c.f.d.j.a(1, getPlatform());
      }
      if (!property_.isEmpty()) {
        size += c.f.d.j.a(2, getProperty());
      }
      if (!uaName_.isEmpty()) {
        size += c.f.d.j.a(3, getUaName());
      }
      if (!uaOs_.isEmpty()) {
        size += c.f.d.j.a(4, getUaOs());
      }
      if (!analyticsToken_.isEmpty()) {
        size += c.f.d.j.a(5, getAnalyticsToken());
      }
      if (!p2PProtocolVersion_.isEmpty()) {
        size += c.f.d.j.a(6, p2PProtocolVersion_);
      }
      // Stores the total so the shortcut at the top applies from now on.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom overload passes DEFAULT_INSTANCE as the prototype, which is how the shared
     * base class knows which message type to produce.
     */
    public static Info parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Info parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Info parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Info parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Info parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Info parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * The delimited variants declare the checked c.f.d.v, whereas the plain parseFrom overloads
     * declare no checked exception.
     */
    public static Info parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Info parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Info parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Info parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Casts the result of toBuilder to Builder; the NEW_BUILDER case of dynamicMethod is where
     * this class creates its Builder.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Info prototype) {
      // Starts from the default values and then merges the prototype into them, so the prototype
      // itself is left untouched.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Info}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          Info, Builder> implements
        InfoOrBuilder {
      // Construct using Info.newBuilder()
      private Builder() {
        // Hands DEFAULT_INSTANCE to the base class as the starting message for this builder.
        super(DEFAULT_INSTANCE);
      }


      /**
       * Builder getters only read through instance and change nothing.
       */
      public String getPlatform() {
        return instance.getPlatform();
      }
      public c.f.d.g_2
          getPlatformBytes() {
        return instance.getPlatformBytes();
      }
      public Builder setPlatform(
          String value) {
        // Every Builder mutator calls copyOnWrite first and only then the private setter on
        // instance; any setter added later must keep this order.
        copyOnWrite();
        instance.setPlatform(value);
        // Returning this lets calls be chained, as in newBuilder().setPlatform(p).setUaOs(o).
        return this;
      }
      public Builder clearPlatform() {
        copyOnWrite();
        instance.clearPlatform();
        return this;
      }
      public Builder setPlatformBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setPlatformBytes(value);
        return this;
      }

      public String getProperty() {
        return instance.getProperty();
      }
      public c.f.d.g_2
          getPropertyBytes() {
        return instance.getPropertyBytes();
      }
      public Builder setProperty(
          String value) {
        copyOnWrite();
        instance.setProperty(value);
        return this;
      }
      public Builder clearProperty() {
        copyOnWrite();
        instance.clearProperty();
        return this;
      }
      public Builder setPropertyBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setPropertyBytes(value);
        return this;
      }

      public String getUaName() {
        return instance.getUaName();
      }
      public c.f.d.g_2
          getUaNameBytes() {
        return instance.getUaNameBytes();
      }
      public Builder setUaName(
          String value) {
        copyOnWrite();
        instance.setUaName(value);
        return this;
      }
      public Builder clearUaName() {
        copyOnWrite();
        instance.clearUaName();
        return this;
      }
      public Builder setUaNameBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setUaNameBytes(value);
        return this;
      }

      public String getUaOs() {
        return instance.getUaOs();
      }
      public c.f.d.g_2
          getUaOsBytes() {
        return instance.getUaOsBytes();
      }
      public Builder setUaOs(
          String value) {
        copyOnWrite();
        instance.setUaOs(value);
        return this;
      }
      public Builder clearUaOs() {
        copyOnWrite();
        instance.clearUaOs();
        return this;
      }
      public Builder setUaOsBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setUaOsBytes(value);
        return this;
      }

      public String getAnalyticsToken() {
        return instance.getAnalyticsToken();
      }
      public c.f.d.g_2
          getAnalyticsTokenBytes() {
        return instance.getAnalyticsTokenBytes();
      }
      public Builder setAnalyticsToken(
          String value) {
        copyOnWrite();
        instance.setAnalyticsToken(value);
        return this;
      }
      public Builder clearAnalyticsToken() {
        copyOnWrite();
        instance.clearAnalyticsToken();
        return this;
      }
      public Builder setAnalyticsTokenBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setAnalyticsTokenBytes(value);
        return this;
      }

      public c.f.d.g_2 getP2PProtocolVersion() {
        return instance.getP2PProtocolVersion();
      }
      /**
       * The version has no Bytes and String pair, so the Builder offers only this setter and
       * clearP2PProtocolVersion for it.
       */
      public Builder setP2PProtocolVersion(c.f.d.g_2 value) {
        copyOnWrite();
        instance.setP2PProtocolVersion(value);
        return this;
      }
      public Builder clearP2PProtocolVersion() {
        copyOnWrite();
        instance.clearP2PProtocolVersion();
        return this;
      }
    }
    /**
     * Receives an operation code and up to two arguments and answers with the object that
     * operation needs; any operation that has no case ends in the UnsupportedOperationException at
     * the bottom.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        // A fresh Info carries the "" and c.f.d.g_2.a defaults from the private constructor.
        case NEW_MUTABLE_INSTANCE: {
          return new Info();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // This case only returns null and changes no field.
        case MAKE_IMMUTABLE: {
          return null;
        }
        // The only place a Builder is created, since the Builder constructor is private.
        case NEW_BUILDER: {
          return new Builder();
        }
        // arg0 is the visitor and arg1 the other message; each field is sent with a flag for
        // whether this and the other side hold a non-default value, and the visitor's result is
        // stored back.
        case VISIT: {
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          Info other = (Info) arg1;
          // String presence uses the same emptiness test as writeTo, so "" counts as absent on
          // both sides.
          platform_ = visitor.a(
              !platform_.isEmpty(), platform_,
              !other.platform_.isEmpty(), other.platform_);
          property_ = visitor.a(
              !property_.isEmpty(), property_,
              !other.property_.isEmpty(), other.property_);
          uaName_ = visitor.a(
              !uaName_.isEmpty(), uaName_,
              !other.uaName_.isEmpty(), other.uaName_);
          uaOs_ = visitor.a(
              !uaOs_.isEmpty(), uaOs_,
              !other.uaOs_.isEmpty(), other.uaOs_);
          analyticsToken_ = visitor.a(
              !analyticsToken_.isEmpty(), analyticsToken_,
              !other.analyticsToken_.isEmpty(), other.analyticsToken_);
          // The version's presence is a reference comparison with c.f.d.g_2.a, the same object the
          // constructor assigns, not a call to isEmpty.
          p2PProtocolVersion_ = visitor.a(
              p2PProtocolVersion_ != c.f.d.g_2.a, p2PProtocolVersion_,
              other.p2PProtocolVersion_ != c.f.d.g_2.a, other.p2PProtocolVersion_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          // The same message object is returned after its fields have been reassigned in place.
          return this;
        }
        // arg0 is the input and arg1 the registry; tags are read one at a time until the loop is
        // told to stop, and each recognised tag overwrites its field, so when a string field
        // appears twice only the last value is kept.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              // Each tag packs field number and wire type as field << 3 | type, which is why the
              // case labels are not 1 to 6.
              int tag = input.p();
              switch (tag) {
                // A tag of 0 stops the loop; no field in this message uses number 0.
                case 0:
                  done = true;
                  break;
                // For any tag not listed, the loop stops when input.d(tag) returns false and
                // otherwise moves on to the next tag.
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // 1 << 3 | 2 = 10, field 1 with wire type 2; the following cases 18, 26, 34 and 42
                // are fields 2 to 5 in the same way.
                case 10: {
                  String s = input.o();

                  platform_ = s;
                  break;
                }
                case 18: {
                  String s = input.o();

                  property_ = s;
                  break;
                }
                case 26: {
                  String s = input.o();

                  uaName_ = s;
                  break;
                }
                case 34: {
                  String s = input.o();

                  uaOs_ = s;
                  break;
                }
                case 42: {
                  String s = input.o();

                  analyticsToken_ = s;
                  break;
                }
                // 6 << 3 | 2 = 50; the value is stored as c.f.d.g_2 straight from input.c() with
                // no String step.
                case 50: {

                  p2PProtocolVersion_ = input.c();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // The failure is given this partly filled message through e.a(this) and leaves
              // dynamicMethod unchecked, wrapped in a RuntimeException.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // MERGE_FROM_STREAM has no return of its own: once its loop ends, control falls through to
        // this case and returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Double-checked creation: the unsynchronised test avoids the lock once PARSER exists, and
        // the second test inside the lock means only the first thread to acquire it builds the
        // parser.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (Info.class) {
              if (PARSER == null) {
                PARSER = new c.f.d.s.b_2<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any operation code that has no case in the switch.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared by every caller; besides being the default it serves as the prototype for parsing and
     * for new builders.
     */
    private static final Info DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Info();
      // makeImmutable runs once, in the static initializer, right after construction and before
      // any other code can reach the instance.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Info getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile makes the reference written under the lock in GET_PARSER visible to threads that
     * only do the unsynchronised first test.
     */
    private static volatile c.f.d.E<Info> PARSER;

    public static c.f.d.E<Info> parser() {
      // Goes through getParserForType on the default instance rather than reading PARSER directly.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view that both Info and Info.Builder implement, so code that only reads fields can
   * take either one.
   */
  public interface InfoOrBuilder extends
      c.f.d.C {

    String getPlatform();
    c.f.d.g_2
        getPlatformBytes();

    String getProperty();
    c.f.d.g_2
        getPropertyBytes();

    String getUaName();
    c.f.d.g_2
        getUaNameBytes();

    String getUaOs();
    c.f.d.g_2
        getUaOsBytes();

    String getAnalyticsToken();
    c.f.d.g_2
        getAnalyticsTokenBytes();

    /**
     * The only getter here without a String or Bytes twin, matching how the version field is
     * stored.
     */
    c.f.d.g_2 getP2PProtocolVersion();
  }
  /**
   * Protobuf type {@code HasSegmentRequest}
   */
  public static final class HasSegmentRequest extends
      c.f.d.s<
        HasSegmentRequest, HasSegmentRequest.Builder> implements
      HasSegmentRequestOrBuilder {
    /**
     * Nothing to set: Java gives both long fields 0L, which is also the value writeTo treats as
     * absent.
     */
    private HasSegmentRequest() {
    }
    /**
     * Track is field 1 and segment field 2, the same numbering HasSegmentRequest shares with
     * SegmentInfo and ChunksRequest.
     */
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    public long getTrack() {
      return track_;
    }
    /**
     * Accepts any long with no check, negative numbers included.
     */
    private void setTrack(long value) {
      
      track_ = value;
    }
    private void clearTrack() {
      
      // Clearing to 0L makes the field indistinguishable from never set, so it is no longer
      // written.
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      
      segment_ = value;
    }
    private void clearSegment() {
      
      segment_ = 0L;
    }

    /**
     * Zero counts as absent: with track 0 and segment 7 only field 2 is written, and with both 0
     * nothing is.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      if (track_ != 0L) {
        output.b(1, track_);
      }
      if (segment_ != 0L) {
        output.b(2, segment_);
      }
    }

    /**
     * Same caching scheme as Info: -1 means not yet computed.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        // The c.f.d.j.a called here is the long overload, chosen by the argument type, not the
        // String one Info uses.
        size += c.f.d.j.a(1, track_);
      }
      if (segment_ != 0L) {
        size += c.f.d.j.a(2, segment_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * As for Info, every overload passes DEFAULT_INSTANCE so the result is a HasSegmentRequest.
     */
    public static HasSegmentRequest parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HasSegmentRequest parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HasSegmentRequest parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HasSegmentRequest parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HasSegmentRequest parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentRequest parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HasSegmentRequest parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentRequest parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HasSegmentRequest parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentRequest parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builds from the default instance, so a fresh builder starts with both fields at 0.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(HasSegmentRequest prototype) {
      // Copies the prototype's non-default fields into a builder that started from defaults.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code HasSegmentRequest}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          HasSegmentRequest, Builder> implements
        HasSegmentRequestOrBuilder {
      // Construct using HasSegmentRequest.newBuilder()
      private Builder() {
        // This builder's starting message is HasSegmentRequest's own default instance, not Info's.
        super(DEFAULT_INSTANCE);
      }


      public long getTrack() {
        return instance.getTrack();
      }
      /**
       * copyOnWrite comes before the private setter, as in every Builder mutator here.
       */
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }

      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }
    }
    /**
     * Same dispatch as Info.dynamicMethod, but with only the two long fields to visit and read.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new HasSegmentRequest();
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
        // A long counts as present when it differs from 0L, matching the test in writeTo.
        case VISIT: {
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          HasSegmentRequest other = (HasSegmentRequest) arg1;
          track_ = visitor.a(
              track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.a(
              segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        // Reads tags until a 0 tag or until input.d returns false for an unlisted tag.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // 1 << 3 | 0 = 8, field 1 with wire type 0; the value comes from input.r().
                case 8: {

                  track_ = input.r();
                  break;
                }
                // 2 << 3 | 0 = 16 for the segment, also read with input.r().
                case 16: {

                  segment_ = input.r();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // As in Info, failures leave as a RuntimeException wrapping a c.f.d.v tagged with
              // this message.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // Also reached by fall-through when the MERGE_FROM_STREAM loop ends.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Locks on HasSegmentRequest.class, so this parser is created independently of the other
        // message classes' parsers.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (HasSegmentRequest.class) {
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


    /**
     * Built in the static initializer below with both fields at 0 and then made immutable.
     */
    private static final HasSegmentRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new HasSegmentRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static HasSegmentRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Starts null and is filled in by the GET_PARSER case on first request.
     */
    private static volatile c.f.d.E<HasSegmentRequest> PARSER;

    public static c.f.d.E<HasSegmentRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view common to HasSegmentRequest and its Builder.
   */
  public interface HasSegmentRequestOrBuilder extends
      c.f.d.C {

    long getTrack();

    long getSegment();
  }
  /**
   * Protobuf type {@code SegmentInfo}
   */
  public static final class SegmentInfo extends
      c.f.d.s<
        SegmentInfo, SegmentInfo.Builder> implements
      SegmentInfoOrBuilder {
    /**
     * All five fields start at Java defaults: 0L, 0 and false, each of which writeTo skips.
     */
    private SegmentInfo() {
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      
      track_ = value;
    }
    private void clearTrack() {
      
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      
      segment_ = value;
    }
    private void clearSegment() {
      
      segment_ = 0L;
    }

    /**
     * Size is field 3, an int written with output.h and sized with c.f.d.j.c.
     */
    public static final int SIZE_FIELD_NUMBER = 3;
    private int size_;
    public int getSize() {
      return size_;
    }
    private void setSize(int value) {
      
      size_ = value;
    }
    private void clearSize() {
      
      size_ = 0;
    }

    /**
     * Hash is field 4, an int like size but written with output.g and sized with c.f.d.j.b, and
     * read back under a different wire type.
     */
    public static final int HASH_FIELD_NUMBER = 4;
    private int hash_;
    public int getHash() {
      return hash_;
    }
    private void setHash(int value) {
      
      hash_ = value;
    }
    private void clearHash() {
      
      hash_ = 0;
    }

    /**
     * Only true is ever written; false is the default and is left out.
     */
    public static final int ISTRUSTED_FIELD_NUMBER = 5;
    private boolean isTrusted_;
    public boolean getIsTrusted() {
      return isTrusted_;
    }
    private void setIsTrusted(boolean value) {
      
      isTrusted_ = value;
    }
    private void clearIsTrusted() {
      
      isTrusted_ = false;
    }

    /**
     * Two int fields use different write methods, h for size and g for hash, and each pairing must
     * match the size method and the stream tag used for that field.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      if (track_ != 0L) {
        output.b(1, track_);
      }
      if (segment_ != 0L) {
        output.b(2, segment_);
      }
      if (size_ != 0) {
        output.h(3, size_);
      }
      // Written through g, matching tag 37 in MERGE_FROM_STREAM.
      if (hash_ != 0) {
        output.g(4, hash_);
      }
      // Since the condition is the value itself, output.b here always receives true.
      if (isTrusted_) {
        output.b(5, isTrusted_);
      }
    }

    @Override
    public int getSerializedSize() {
      // Cached like the other messages; a fresh instance starts at -1 and computes once.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += c.f.d.j.a(1, track_);
      }
      if (segment_ != 0L) {
        size += c.f.d.j.a(2, segment_);
      }
      if (size_ != 0) {
        // c.f.d.j.c pairs with output.h for size, as in writeTo.
        size += c.f.d.j.c(3, size_);
      }
      if (hash_ != 0) {
        // c.f.d.j.b pairs with output.g for hash; using the size method here would make the total
        // disagree with the bytes written.
        size += c.f.d.j.b(4, hash_);
      }
      if (isTrusted_) {
        // The boolean overload of c.f.d.j.a, chosen by argument type.
        size += c.f.d.j.a(5, isTrusted_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every overload parses into a SegmentInfo because DEFAULT_INSTANCE is the prototype passed
     * on.
     */
    public static SegmentInfo parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SegmentInfo parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SegmentInfo parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SegmentInfo parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SegmentInfo parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SegmentInfo parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SegmentInfo parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SegmentInfo parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SegmentInfo parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SegmentInfo parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * A fresh builder starts with track 0, segment 0, size 0, hash 0 and isTrusted false.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SegmentInfo prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code SegmentInfo}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          SegmentInfo, Builder> implements
        SegmentInfoOrBuilder {
      // Construct using SegmentInfo.newBuilder()
      private Builder() {
        // The starting message is SegmentInfo's own default instance.
        super(DEFAULT_INSTANCE);
      }


      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }

      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }

      public int getSize() {
        return instance.getSize();
      }
      /**
       * Any int is accepted, with no range check, and 0 means the field is not written.
       */
      public Builder setSize(int value) {
        copyOnWrite();
        instance.setSize(value);
        return this;
      }
      public Builder clearSize() {
        copyOnWrite();
        instance.clearSize();
        return this;
      }

      public int getHash() {
        return instance.getHash();
      }
      public Builder setHash(int value) {
        copyOnWrite();
        instance.setHash(value);
        return this;
      }
      public Builder clearHash() {
        copyOnWrite();
        instance.clearHash();
        return this;
      }

      public boolean getIsTrusted() {
        return instance.getIsTrusted();
      }
      /**
       * Setting false has the same effect on the output as clearIsTrusted.
       */
      public Builder setIsTrusted(boolean value) {
        copyOnWrite();
        instance.setIsTrusted(value);
        return this;
      }
      public Builder clearIsTrusted() {
        copyOnWrite();
        instance.clearIsTrusted();
        return this;
      }
    }
    /**
     * Dispatch for SegmentInfo; HasSegmentAnswer reuses this class through SegmentInfo.parser()
     * when reading its embedded field.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SegmentInfo();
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
        // Long and int fields count as present when non-zero; the boolean passes its own value as
        // the presence flag.
        case VISIT: {
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          SegmentInfo other = (SegmentInfo) arg1;
          track_ = visitor.a(
              track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.a(
              segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
          size_ = visitor.a(
              size_ != 0, size_,
              other.size_ != 0, other.size_);
          hash_ = visitor.a(
              hash_ != 0, hash_,
              other.hash_ != 0, other.hash_);
          // The value doubles as its presence flag, so false on one side is treated as not set.
          isTrusted_ = visitor.a(
              isTrusted_, isTrusted_,
              other.isTrusted_, other.isTrusted_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        // Reads until a 0 tag or a failed input.d on an unlisted tag; each listed tag overwrites
        // its field.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // Track and segment use tags 8 and 16, as in HasSegmentRequest.
                case 8: {

                  track_ = input.r();
                  break;
                }
                case 16: {

                  segment_ = input.r();
                  break;
                }
                // 3 << 3 | 0 = 24, the size as a varint read with input.q().
                case 24: {

                  size_ = input.q();
                  break;
                }
                // 4 << 3 | 5 = 37: wire type 5 is the fixed 32-bit encoding, read here with
                // input.n(); changing how hash is written without changing this tag would break
                // reading.
                case 37: {

                  hash_ = input.n();
                  break;
                }
                // 5 << 3 | 0 = 40, the boolean read with input.b().
                case 40: {

                  isTrusted_ = input.b();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // Failures carry this partly filled SegmentInfo through e.a(this) before being
              // wrapped.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // Also the exit of MERGE_FROM_STREAM once its loop ends.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Locks on SegmentInfo.class for the one-time creation of its parser.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (SegmentInfo.class) {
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


    /**
     * Also returned by HasSegmentAnswer.getSegmentInfo whenever its embedded field is unset.
     */
    private static final SegmentInfo DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SegmentInfo();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static SegmentInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Set once under the lock in GET_PARSER.
     */
    private static volatile c.f.d.E<SegmentInfo> PARSER;

    public static c.f.d.E<SegmentInfo> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view shared by SegmentInfo and SegmentInfo.Builder.
   */
  public interface SegmentInfoOrBuilder extends
      c.f.d.C {

    long getTrack();

    long getSegment();

    int getSize();

    int getHash();

    boolean getIsTrusted();
  }
  /**
   * Protobuf type {@code HasSegmentAnswer}
   */
  public static final class HasSegmentAnswer extends
      c.f.d.s<
        HasSegmentAnswer, HasSegmentAnswer.Builder> implements
      HasSegmentAnswerOrBuilder {
    /**
     * segmentInfo_ is left null, which is how this class records that the embedded message is
     * absent.
     */
    private HasSegmentAnswer() {
    }
    public static final int SEGMENTINFO_FIELD_NUMBER = 1;
    /**
     * Presence is tracked by null, not by content: a non-null SegmentInfo whose fields are all
     * defaults still counts as set.
     */
    private SegmentInfo segmentInfo_;
    /**
     * True after any set or merge with a non-null value, even SegmentInfo.getDefaultInstance(),
     * and false again after clearSegmentInfo.
     */
    public boolean hasSegmentInfo() {
      return segmentInfo_ != null;
    }
    public SegmentInfo getSegmentInfo() {
      // Never returns null: an unset field reads as SegmentInfo's default instance, so callers
      // must use hasSegmentInfo to tell unset from set-but-empty.
      return segmentInfo_ == null ? SegmentInfo.getDefaultInstance() : segmentInfo_;
    }
    /**
     * A null argument throws before the field is touched; clearing is done with clearSegmentInfo
     * instead.
     */
    private void setSegmentInfo(SegmentInfo value) {
      if (value == null) {
    throw new NullPointerException();
  }
  segmentInfo_ = value;
      
      }
    private void setSegmentInfo(
        SegmentInfo.Builder builderForValue) {
      // Stores the result of build() on the given builder; a null builder throws a
      // NullPointerException from the call itself.
      segmentInfo_ = builderForValue.build();
      
    }
    private void mergeSegmentInfo(SegmentInfo value) {
      // Merging only happens when a real message is already held; the default instance is compared
      // by reference and treated like null, so in that case value simply replaces it.
      if (segmentInfo_ != null &&
          segmentInfo_ != SegmentInfo.getDefaultInstance()) {
        // Copies the current message into a new builder, merges value on top and stores the result
        // of buildPartial_2.
        segmentInfo_ =
          SegmentInfo.newBuilder(segmentInfo_).mergeFrom(value).buildPartial_2();
      } else {
        segmentInfo_ = value;
      }
      
    }
    /**
     * Setting null, not the default instance, is what makes hasSegmentInfo return false
     * afterwards.
     */
    private void clearSegmentInfo() {  segmentInfo_ = null;
      
    }

    /**
     * Field 2, a boolean written only when true.
     */
    public static final int ISPUSHED_FIELD_NUMBER = 2;
    private boolean isPushed_;
    public boolean getIsPushed() {
      return isPushed_;
    }
    private void setIsPushed(boolean value) {
      
      isPushed_ = value;
    }
    private void clearIsPushed() {
      
      isPushed_ = false;
    }

    /**
     * The embedded message is written whenever it is non-null, so a present but empty SegmentInfo
     * is still sent as field 1.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      if (segmentInfo_ != null) {
        // Writes getSegmentInfo(), which here equals segmentInfo_ because the null case was ruled
        // out just above.
        output.b(1, getSegmentInfo());
      }
      if (isPushed_) {
        output.b(2, isPushed_);
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // The null test here must match the one in writeTo so the size covers exactly the fields
      // written.
      if (segmentInfo_ != null) {
        size += c.f.d.j.a(1, getSegmentInfo());
      }
      if (isPushed_) {
        size += c.f.d.j.a(2, isPushed_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * All overloads parse into a HasSegmentAnswer using its own DEFAULT_INSTANCE.
     */
    public static HasSegmentAnswer parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HasSegmentAnswer parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HasSegmentAnswer parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HasSegmentAnswer parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HasSegmentAnswer parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentAnswer parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HasSegmentAnswer parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentAnswer parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HasSegmentAnswer parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HasSegmentAnswer parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * A fresh builder has no segment info and isPushed false.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(HasSegmentAnswer prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code HasSegmentAnswer}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          HasSegmentAnswer, Builder> implements
        HasSegmentAnswerOrBuilder {
      // Construct using HasSegmentAnswer.newBuilder()
      private Builder() {
        // The starting message is HasSegmentAnswer's own default instance.
        super(DEFAULT_INSTANCE);
      }


      /**
       * Reports on the builder's current message, so the null-based presence rule applies here
       * too.
       */
      public boolean hasSegmentInfo() {
        return instance.hasSegmentInfo();
      }
      public SegmentInfo getSegmentInfo() {
        return instance.getSegmentInfo();
      }
      public Builder setSegmentInfo(SegmentInfo value) {
        copyOnWrite();
        instance.setSegmentInfo(value);
        return this;
      }
      /**
       * Takes a SegmentInfo.Builder and stores what it builds at the time of the call; later
       * changes to that builder are not picked up through this field.
       */
      public Builder setSegmentInfo(
          SegmentInfo.Builder builderForValue) {
        copyOnWrite();
        instance.setSegmentInfo(builderForValue);
        return this;
      }
      /**
       * Merges into an existing embedded message or adopts value when none is held, by the rule in
       * the private mergeSegmentInfo.
       */
      public Builder mergeSegmentInfo(SegmentInfo value) {
        copyOnWrite();
        instance.mergeSegmentInfo(value);
        return this;
      }
      /**
       * Leaves the field null, so the message no longer writes field 1.
       */
      public Builder clearSegmentInfo() {  copyOnWrite();
        instance.clearSegmentInfo();
        return this;
      }

      public boolean getIsPushed() {
        return instance.getIsPushed();
      }
      public Builder setIsPushed(boolean value) {
        copyOnWrite();
        instance.setIsPushed(value);
        return this;
      }
      public Builder clearIsPushed() {
        copyOnWrite();
        instance.clearIsPushed();
        return this;
      }
    }
    /**
     * Dispatch for HasSegmentAnswer, whose one embedded field needs extra handling when read from
     * a stream.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new HasSegmentAnswer();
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
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          HasSegmentAnswer other = (HasSegmentAnswer) arg1;
          // The embedded message uses the two-argument form of visitor.a, passing both references
          // with no presence flags.
          segmentInfo_ = visitor.a(segmentInfo_, other.segmentInfo_);
          isPushed_ = visitor.a(
              isPushed_, isPushed_,
              other.isPushed_, other.isPushed_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        // Reads until a 0 tag or a failed input.d; the embedded field merges across repeated
        // occurrences instead of being overwritten.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // 1 << 3 | 2 = 10: the embedded SegmentInfo comes as wire type 2 and is read with
                // SegmentInfo.parser().
                case 10: {
                  // The existing message must be captured as a builder before the next line
                  // overwrites segmentInfo_, otherwise the earlier occurrence would be lost.
                  SegmentInfo.Builder subBuilder = null;
                  if (segmentInfo_ != null) {
                    subBuilder = segmentInfo_.toBuilder();
                  }
                  segmentInfo_ = input.a(SegmentInfo.parser(), extensionRegistry);
                  // When an earlier occurrence existed, the newly read message is merged on top of
                  // it, so fields set only in the first occurrence survive.
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(segmentInfo_);
                    segmentInfo_ = subBuilder.buildPartial_2();
                  }

                  break;
                }
                // 2 << 3 | 0 = 16, the isPushed flag.
                case 16: {

                  isPushed_ = input.b();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // The partly read answer is attached through e.a(this) before wrapping.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // Also where MERGE_FROM_STREAM ends up after its loop, by falling through.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Locks on HasSegmentAnswer.class for the one-time creation of its parser.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (HasSegmentAnswer.class) {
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


    /**
     * Its segmentInfo_ is null, so hasSegmentInfo on the default instance returns false.
     */
    private static final HasSegmentAnswer DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new HasSegmentAnswer();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static HasSegmentAnswer getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until GET_PARSER first runs.
     */
    private static volatile c.f.d.E<HasSegmentAnswer> PARSER;

    public static c.f.d.E<HasSegmentAnswer> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view for HasSegmentAnswer and its Builder, including the presence check for the
   * embedded message.
   */
  public interface HasSegmentAnswerOrBuilder extends
      c.f.d.C {

    boolean hasSegmentInfo();
    SegmentInfo getSegmentInfo();

    boolean getIsPushed();
  }
  /**
   * Protobuf type {@code ChunksRequest}
   */
  public static final class ChunksRequest extends
      c.f.d.s<
        ChunksRequest, ChunksRequest.Builder> implements
      ChunksRequestOrBuilder {
    /**
     * Only the String field needs an explicit start value; the numeric fields and the boolean take
     * Java defaults.
     */
    private ChunksRequest() {
      chunkBatch_ = "";
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      
      track_ = value;
    }
    private void clearTrack() {
      
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      
      segment_ = value;
    }
    private void clearSegment() {
      
      segment_ = 0L;
    }

    /**
     * Field 3, an int written with output.h and sized with c.f.d.j.c, the same pairing as
     * SegmentInfo's size.
     */
    public static final int REQUESTID_FIELD_NUMBER = 3;
    private int requestId_;
    public int getRequestId() {
      return requestId_;
    }
    private void setRequestId(int value) {
      
      requestId_ = value;
    }
    private void clearRequestId() {
      
      requestId_ = 0;
    }

    /**
     * Field 4, stored and checked the same way as Info's String fields.
     */
    public static final int CHUNKBATCH_FIELD_NUMBER = 4;
    private String chunkBatch_;
    public String getChunkBatch() {
      return chunkBatch_;
    }
    public c.f.d.g_2
        getChunkBatchBytes() {
      return c.f.d.g_2.a(chunkBatch_);
    }
    /**
     * Rejects null before assigning, so the field keeps its old text on failure.
     */
    private void setChunkBatch(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      chunkBatch_ = value;
    }
    private void clearChunkBatch() {
      
      // Resets to "" because that is what the default instance's constructor stored.
      chunkBatch_ = getDefaultInstance().getChunkBatch();
    }
    private void setChunkBatchBytes(
        c.f.d.g_2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Runs before the assignment, so a throw here leaves chunkBatch_ unchanged.
  checkByteStringIsUtf8(value);
      chunkBatch_ = value.f();
    }

    /**
     * Field 5, a boolean written only when true.
     */
    public static final int ISSAFE_FIELD_NUMBER = 5;
    private boolean isSafe_;
    public boolean getIsSafe() {
      return isSafe_;
    }
    private void setIsSafe(boolean value) {
      
      isSafe_ = value;
    }
    private void clearIsSafe() {
      
      isSafe_ = false;
    }

    /**
     * Writes the five fields in ascending number, skipping 0, "" and false; a request with only a
     * segment number set writes just field 2.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      if (track_ != 0L) {
        output.b(1, track_);
      }
      if (segment_ != 0L) {
        output.b(2, segment_);
      }
      // output.h here matches c.f.d.j.c in getSerializedSize and tag 24 when reading.
      if (requestId_ != 0) {
        output.h(3, requestId_);
      }
      if (!chunkBatch_.isEmpty()) {
        // The String form is written; the bytes are never kept on the message.
        output.b(4, getChunkBatch());
      }
      if (isSafe_) {
        output.b(5, isSafe_);
      }
    }

    @Override
    public int getSerializedSize() {
      // Same -1 sentinel caching as the other messages.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += c.f.d.j.a(1, track_);
      }
      if (segment_ != 0L) {
        size += c.f.d.j.a(2, segment_);
      }
      if (requestId_ != 0) {
        // Must stay paired with output.h in writeTo for the size to match the bytes.
        size += c.f.d.j.c(3, requestId_);
      }
      if (!chunkBatch_.isEmpty()) {
        size += c.f.d.j.a(4, getChunkBatch());
      }
      if (isSafe_) {
        size += c.f.d.j.a(5, isSafe_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each overload parses into a ChunksRequest through its own DEFAULT_INSTANCE.
     */
    public static ChunksRequest parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChunksRequest parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChunksRequest parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChunksRequest parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChunksRequest parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ChunksRequest parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChunksRequest parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ChunksRequest parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChunksRequest parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ChunksRequest parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * A fresh builder starts with zeros, an empty chunk batch and isSafe false.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ChunksRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ChunksRequest}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          ChunksRequest, Builder> implements
        ChunksRequestOrBuilder {
      // Construct using ChunksRequest.newBuilder()
      private Builder() {
        // The starting message is ChunksRequest's own default instance.
        super(DEFAULT_INSTANCE);
      }


      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }

      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }

      public int getRequestId() {
        return instance.getRequestId();
      }
      /**
       * Any int is accepted; 0 leaves the field out of the output.
       */
      public Builder setRequestId(int value) {
        copyOnWrite();
        instance.setRequestId(value);
        return this;
      }
      public Builder clearRequestId() {
        copyOnWrite();
        instance.clearRequestId();
        return this;
      }

      public String getChunkBatch() {
        return instance.getChunkBatch();
      }
      public c.f.d.g_2
          getChunkBatchBytes() {
        return instance.getChunkBatchBytes();
      }
      /**
       * A null value throws from the private setter, after copyOnWrite has already run.
       */
      public Builder setChunkBatch(
          String value) {
        copyOnWrite();
        instance.setChunkBatch(value);
        return this;
      }
      public Builder clearChunkBatch() {
        copyOnWrite();
        instance.clearChunkBatch();
        return this;
      }
      public Builder setChunkBatchBytes(
          c.f.d.g_2 value) {
        copyOnWrite();
        instance.setChunkBatchBytes(value);
        return this;
      }

      public boolean getIsSafe() {
        return instance.getIsSafe();
      }
      public Builder setIsSafe(boolean value) {
        copyOnWrite();
        instance.setIsSafe(value);
        return this;
      }
      public Builder clearIsSafe() {
        copyOnWrite();
        instance.clearIsSafe();
        return this;
      }
    }
    /**
     * Dispatch for ChunksRequest, mixing long, int, String and boolean fields.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ChunksRequest();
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
        // Each field goes to the visitor with a flag that uses the same test writeTo applies to
        // it.
        case VISIT: {
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          ChunksRequest other = (ChunksRequest) arg1;
          track_ = visitor.a(
              track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.a(
              segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
          requestId_ = visitor.a(
              requestId_ != 0, requestId_,
              other.requestId_ != 0, other.requestId_);
          // "" counts as absent on either side, as in Info.
          chunkBatch_ = visitor.a(
              !chunkBatch_.isEmpty(), chunkBatch_,
              !other.chunkBatch_.isEmpty(), other.chunkBatch_);
          // The boolean is its own presence flag.
          isSafe_ = visitor.a(
              isSafe_, isSafe_,
              other.isSafe_, other.isSafe_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        // Reads until a 0 tag or a failed input.d; repeated occurrences of a field overwrite
        // earlier ones.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // Track and segment use tags 8 and 16, as in the other messages with these fields.
                case 8: {

                  track_ = input.r();
                  break;
                }
                case 16: {

                  segment_ = input.r();
                  break;
                }
                // 3 << 3 | 0 = 24 for the request id, read with input.q().
                case 24: {

                  requestId_ = input.q();
                  break;
                }
                // 4 << 3 | 2 = 34 for the chunk batch, read as a String with input.o().
                case 34: {
                  String s = input.o();

                  chunkBatch_ = s;
                  break;
                }
                // 5 << 3 | 0 = 40 for the isSafe flag.
                case 40: {

                  isSafe_ = input.b();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // Failures carry this partly read ChunksRequest through e.a(this).
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // Also reached when MERGE_FROM_STREAM's loop finishes, by falling through.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Locks on ChunksRequest.class for the one-time creation of its parser.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (ChunksRequest.class) {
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


    /**
     * Holds all defaults and is made immutable in the static initializer below.
     */
    private static final ChunksRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ChunksRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ChunksRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Filled in on the first GET_PARSER request.
     */
    private static volatile c.f.d.E<ChunksRequest> PARSER;

    public static c.f.d.E<ChunksRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view for ChunksRequest and its Builder.
   */
  public interface ChunksRequestOrBuilder extends
      c.f.d.C {

    long getTrack();

    long getSegment();

    int getRequestId();

    String getChunkBatch();
    c.f.d.g_2
        getChunkBatchBytes();

    boolean getIsSafe();
  }
  /**
   * Protobuf type {@code Heartbeat}
   */
  public static final class Heartbeat extends
      c.f.d.s<
        Heartbeat, Heartbeat.Builder> implements
      HeartbeatOrBuilder {
    /**
     * The single long field starts at 0L, which writeTo treats as absent.
     */
    private Heartbeat() {
    }
    /**
     * The only field, numbered 1.
     */
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      
      track_ = value;
    }
    private void clearTrack() {
      
      track_ = 0L;
    }

    /**
     * With track 0 nothing is written at all, so the message is empty on the wire.
     */
    @Override
    public void writeTo(c.f.d.j output)
                        throws IOException {
      if (track_ != 0L) {
        output.b(1, track_);
      }
    }

    @Override
    public int getSerializedSize() {
      // A Heartbeat with track 0 reports size 0, since the sum starts at 0 and nothing is added.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += c.f.d.j.a(1, track_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each overload parses into a Heartbeat through its own DEFAULT_INSTANCE.
     */
    public static Heartbeat parseFrom(
        c.f.d.g_2 data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Heartbeat parseFrom(
        c.f.d.g_2 data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Heartbeat parseFrom(byte[] data) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Heartbeat parseFrom(
        byte[] data,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Heartbeat parseFrom(InputStream input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Heartbeat parseFrom(
        InputStream input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Heartbeat parseDelimitedFrom(InputStream input)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Heartbeat parseDelimitedFrom(
        InputStream input,
        c.f.d.n extensionRegistry)
        throws c.f.d.v {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Heartbeat parseFrom(
        c.f.d.h_2 input) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Heartbeat parseFrom(
        c.f.d.h_2 input,
        c.f.d.n extensionRegistry) {
      return c.f.d.s.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * A fresh builder has track 0.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Heartbeat prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Heartbeat}
     */
    public static final class Builder extends
        c.f.d.s.a_2<
          Heartbeat, Builder> implements
        HeartbeatOrBuilder {
      // Construct using Heartbeat.newBuilder()
      private Builder() {
        // The starting message is Heartbeat's own default instance.
        super(DEFAULT_INSTANCE);
      }


      public long getTrack() {
        return instance.getTrack();
      }
      /**
       * As elsewhere, copyOnWrite comes before the private setter on instance.
       */
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }
    }
    /**
     * Dispatch for Heartbeat, the smallest message, with one long field.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        c.f.d.s.j method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Heartbeat();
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
          c.f.d.s.k visitor =
              (c.f.d.s.k) arg0;
          Heartbeat other = (Heartbeat) arg1;
          // The track counts as present when non-zero.
          track_ = visitor.a(
              track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          if (visitor == c.f.d.s.i_2.a) {
          }
          return this;
        }
        // Reads until a 0 tag or a failed input.d; only tag 8 is recognised.
        case MERGE_FROM_STREAM: {
          c.f.d.h_2 input = (c.f.d.h_2) arg0;
          c.f.d.n extensionRegistry =
              (c.f.d.n) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.p();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.d(tag)) {
                    done = true;
                  }
                  break;
                }
                // 1 << 3 | 0 = 8, the track as a varint read with input.r().
                case 8: {

                  track_ = input.r();
                  break;
                }
              }
            } catch (c.f.d.v e) {
              // The partly read Heartbeat is attached through e.a(this) before wrapping.
              e.a(this);
              throw new RuntimeException(e);
            } catch (IOException e) {
              c.f.d.v wrapped = new c.f.d.v(e.getMessage());
              wrapped.a(this);
              throw new RuntimeException(wrapped);
            }
          }
        }
        // Also the end point of MERGE_FROM_STREAM, reached by falling through.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Locks on Heartbeat.class for the one-time creation of its parser.
        case GET_PARSER: {
          if (PARSER == null) {              synchronized (Heartbeat.class) {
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


    /**
     * Track 0, made immutable in the static initializer below.
     */
    private static final Heartbeat DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Heartbeat();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Heartbeat getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Set once, under the lock in GET_PARSER.
     */
    private static volatile c.f.d.E<Heartbeat> PARSER;

    public static c.f.d.E<Heartbeat> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  /**
   * Read-only view shared by Heartbeat and Heartbeat.Builder.
   */
  public interface HeartbeatOrBuilder extends
      c.f.d.C {

    long getTrack();
  }
}
